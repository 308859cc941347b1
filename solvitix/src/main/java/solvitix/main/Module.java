/*
 * Base for a tool window whose content, toolbar and menu bar are built once by subclass hooks and
 * then moved into whichever window the current layout asks for: an internal frame on the main
 * desktop or a standalone frame. Both windows are created lazily and registered in disposables, so
 * dispose releases them together with whatever subclasses add there. lastFrame records which
 * window holds the content now; asking for the other window moves content and menu bar across.
 * open and close go through ModuleManager with the module's id.
 */
package solvitix.main;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;

import solvitix.project.Session;
import solvitix.util.Disposal;
import solvitix.util.Utils;

import palio.application.gui.Borders;
import palio.application.gui.CommonFrame;
import palio.application.gui.CommonUIManager;

import torn.gui.frame.TornFrame;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.ResourceManager;

/////////////////////////////////////////////////////////////////////////////

public abstract class Module implements Disposable {

    /**
     * Subclasses add their own resources here so dispose releases them with the windows.
     */
    protected final Disposables disposables = new Disposables();

    /////////////////////////////////////////////////////////////////////////

    private final String title;
    private final String id;
    protected final Session session;

    private String  iconName;
    private JMenuBar  menuBar;
    private Container contentPane;

    private JInternalFrame internalFrame;
    private TornFrame     standaloneFrame;

    /**
     * The window that received the content pane last, either internalFrame or standaloneFrame;
     * null until one of them is requested.
     */
    private Object lastFrame;

    public Module(Session session, String id, String title) {
        this.session = session;
        this.id = id;
        this.title = title;
    }

    public void dispose() {
        disposables.disposeAll();
    }

    //////////////////////////////////////////////////////////////////////////

    public String getId() { return id; }
    public String getTitle() { return title; }

    //////////////////////////////////////////////////////////////////////////
    // CONTENT PANE
    //////////////////////////////////////////////////////////////////////////

    private JMenuBar getJMenuBar() {
        if (menuBar == null)
            menuBar = createMenuBar();
        return menuBar;
    }

    /**
     * Built once: when createToolBar returns a component the content is wrapped with the toolbar
     * on the north side, and later calls return the wrapped pane.
     */
    private Container getContentPane() {
        if (contentPane == null) {
            contentPane = createContentPane();
            Component toolBar = createToolBar();
            if (toolBar != null)
                contentPane = Utils.northCenterPane(toolBar, contentPane);
        }
        return contentPane;
    }

    //////////////////////////////////////////////////////////////////////////

    JInternalFrame getInternalFrame() {
        if (internalFrame == null) {
            // The flags make the frame resizable, closable, maximizable and iconifiable.
            internalFrame = new JInternalFrame(getTitle(), true, true, true, true);
            internalFrame.setBorder(Borders.blackLine);
            CommonUIManager.installLookAndFeelHandler(internalFrame, disposables);
            internalFrame.setOpaque(true);

            // The icon applies only if setIconName was called before the frame's first creation.
            if (iconName != null)
                internalFrame.setFrameIcon(ResourceManager.getIcon(iconName));

            disposables.add(Disposal.genericDisposal(internalFrame));
        }

        // A component has one parent, so setting the content pane here takes it from the
        // standalone frame if that held it last; the check skips the move when this frame already
        // holds it.
        if (internalFrame != lastFrame) {
            internalFrame.setContentPane(getContentPane());
            JMenuBar menuBar = getJMenuBar();
            if (menuBar != null)
                internalFrame.setJMenuBar(menuBar);
            lastFrame = internalFrame;
        }
        return internalFrame;
    }

    TornFrame getStandaloneFrame() {
        if (standaloneFrame == null) {
            // Created as a CommonFrame, which getFrame and Environment.getFrameForModule cast back
            // to.
            standaloneFrame = new CommonFrame(getTitle());
            CommonUIManager.installLookAndFeelHandler(standaloneFrame, disposables);
            disposables.add(standaloneFrame);
        }

        if (standaloneFrame != lastFrame) {
            standaloneFrame.setContentPane(getContentPane());
            JMenuBar menuBar = getJMenuBar();
            if (menuBar != null)
                standaloneFrame.setJMenuBar(menuBar);
            lastFrame = standaloneFrame;
        }
        return standaloneFrame;
    }

    protected CommonFrame getFrame() {
        MainFrame mainFrame = MainFrame.getInstance();

        // The frame that holds the content last is the one in use; null means neither frame has
        // been created yet.
        if (standaloneFrame != null && lastFrame == standaloneFrame) {
            return (CommonFrame)standaloneFrame;
        }
        else if (internalFrame != null) {
            return mainFrame;
        }

        return null;
    }

    //////////////////////////////////////////////////////////////////////////

    public Component createToolBar() {return null;}
    /**
     * Returning null from these hooks means no menu bar or toolbar is installed.
     */
    public JMenuBar createMenuBar() {return null;}
    public abstract Container createContentPane();
    public void requestFocus() {}

    /**
     * Goes through ModuleManager with this module's id instead of touching the windows directly.
     */
    public void open() {
        ModuleManager.openModule(id);
    }

    public void close() {
        ModuleManager.closeModule(id);
    }

    public void setIconName(String iconName) {this.iconName = iconName;}

    public Session getSession() {return session;}
}
