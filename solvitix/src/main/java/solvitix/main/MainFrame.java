/*
 * Builds the application's single top-level window and arranges module windows for each workspace
 * session, either as internal frames on a shared desktop pane (MDI) or as standalone frames placed
 * below a menu-only strip. The constructor installs two listeners. One keeps the title in line
 * with the active session. The other keeps one Environment per session in a cache, hides the old
 * one and shows the new one when the active session changes, and rebuilds the content when the
 * "mdi" preference flips. Each Environment tracks its open and visible modules, while
 * global_openModules collects modules opened with addGlobally across sessions.
 */
package solvitix.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import solvitix.Application;
import solvitix.Globals;

import palio.application.Home;
import palio.application.gui.CommonFrame;
import palio.application.gui.CommonUIManager;
import palio.application.session.CommonsSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;

import torn.gui.GUIUtils;
import torn.gui.frame.TornFrame;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.ResourceManager;

/////////////////////////////////////////////////////////////////////////////

public class MainFrame extends CommonFrame {

    /**
     * Read only for the boolean "mdi" key, defaulting to true; changes on this node drive
     * EnvironmentHandler.preferenceChange.
     */
    static private final Preferences guiPreferencesNode
        = Preferences.getGlobalInstance().node("/gui/general");

    /**
     * The menu sits at the top of the content pane in both layouts and is re-added every time
     * updateFrameContent clears the pane.
     */
    private final ApplicationMenu applicationMenu = new ApplicationMenu();

    /**
     * Vetoes only the is-selected property, so a frame can be shown and brought forward without
     * being selected; showInternalFrame attaches it just around those two calls.
     */
    private static final VetoableChangeListener doNotSelect = new VetoableChangeListener() {
            public void vetoableChange(PropertyChangeEvent ev) throws PropertyVetoException {
                if (ev.getPropertyName().equals(JInternalFrame.IS_SELECTED_PROPERTY))
                    throw new PropertyVetoException(null, ev);
            }
        };

    /**
     * Environment of the active session: set by EnvironmentHandler.init during construction and
     * replaced on each active-session change; Environment.dispose compares against it before
     * clearing the desktop.
     */
    private Environment environment;

    /**
     * list of opened modules from all sessions
     */
    private final ArrayList global_openModules = new ArrayList();

    /////////////////////////////////////////////////////////////////////////

    private MainFrame() {
        super(Home.getApplicationTitle());
        setContentPane(new JPanel(new BorderLayout()));
        // pack makes the frame displayable before the environment handler runs, so getInsets in
        // the non-MDI branch of updateFrameContent returns the real frame insets.
        pack();
        installTitleUpdater();
        installEnvironmentHandler();
        // A close request from the window system does not hide or dispose the frame on its own.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /**
     * With init true (MDI) the pane gets the menu plus the desktop inside its tiled background and
     * the frame is maximized; with false it gets only the menu and the frame becomes a full-width
     * strip just tall enough for the menu. removeAll first keeps the two layouts from stacking.
     */
    private void updateFrameContent(boolean init) {
        Container contentPane = getContentPane();
        contentPane.removeAll();
        if (init) {
            DesktopBackground background = new DesktopBackground(getDesktopPane());
            contentPane.add(applicationMenu, BorderLayout.NORTH);
            contentPane.add(background, BorderLayout.CENTER);
            GUIUtils.maximize(this);
        }
        else {
            contentPane.add(applicationMenu, BorderLayout.NORTH);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Insets insets = getInsets();
            // For example a 24 px menu with insets of 30 on top and 4 at the bottom gives a 58 px
            // strip.
            int frameHeight = applicationMenu.getPreferredSize().height + insets.top + insets.bottom;
            setBounds(0, 0, screenSize.width, frameHeight);
            GUIUtils.maximizeHorizontally(this);
        }
    }

    /**
     * Only the "multiple-sites" mode routes closing through Application.maybeExit; any other
     * value, including an unset parameter, just hides the frame.
     */
    public void close() {
        String mode = Globals.getStringParameter("application.mode");
        if ("multiple-sites".equals(mode)) {
            Application.maybeExit();
        }
        else {
            setVisible(false);
        }
    }

    /////////////////////////////////////////////////////////////////////////

    private void installTitleUpdater() {
        WorkspaceManager.addWorkspaceListener(
            new WorkspaceListener() {
                public void sessionAdded(CommonsSession session) {}
                public void sessionRemoved(CommonsSession session) {}
                // With no active session the title is the bare application title, otherwise the
                // session name is appended in brackets, e.g. "Title [alpha]".
                public void activeSessionChanged(CommonsSession previous, CommonsSession active) {
                    String title = Home.getApplicationTitle();
                    MainFrame.this.setTitle(active == null
                                            ? title
                                            : title + " [" + active.getName() + "]");
                }
            }
        );
    }

    /////////////////////////////////////////////////////////////////////////

    private void showInternalFrame(JInternalFrame frame) {
        // A frame not yet on the desktop is added sized to the whole desktop and then maximized,
        // ignoring a veto on maximizing; a frame already there is only made visible and brought
        // forward.
        JDesktopPane desktop = getDesktopPane();
        if (!CollectionUtils.contains(desktop.getAllFrames(), frame)) {
            Dimension desktopSize = desktop.getSize();
            Dimension frameSize = new Dimension(desktopSize.width, desktopSize.height);
            frame.setPreferredSize(frameSize);
            frame.setSize(frameSize);
            desktop.add(frame);
            if (frameSize.width >= desktopSize.width)
                try {
                    frame.setMaximum(true);
                } catch (PropertyVetoException ex) {}
        }

        // The finally removes doNotSelect even if showing throws, so the user can still select the
        // frame afterwards.
        frame.addVetoableChangeListener(doNotSelect);
        try {
            frame.setVisible(true);
            frame.moveToFront();
        } finally {
            frame.removeVetoableChangeListener(doNotSelect);
        }
    }

    private void showStandaloneFrame(TornFrame frame) {
        // Only on the first show is the frame packed, parented and placed: preferred width, x 0,
        // directly below this frame and as tall as the screen minus this frame's height. E.g. a
        // 768 px screen under a 58 px strip at y 0 gives a 710 px tall frame at y 58. Later shows
        // keep whatever bounds the user left.
        if (frame.isShownFirstTime()) {
            frame.pack();
            Dimension frameSize = frame.getPreferredSize();
            Dimension screenSize = getToolkit().getScreenSize();
            screenSize.height -= getHeight();
            frameSize = new Dimension(frameSize.width, screenSize.height);
            frame.setParentFrame(this);
            frame.setBounds(0, getY() + getHeight(), frameSize.width, frameSize.height);
        }

        frame.show();
    }

    /////////////////////////////////////////////////////////////////////////
    //GUIEnvironment utils
    /////////////////////////////////////////////////////////////////////////

    GUIEnvironment getEnvironment() {return environment;}

    private void installEnvironmentHandler() {
        class EnvironmentHandler implements PreferenceChangeListener, WorkspaceListener {

            /**
             * Maps each session to its Environment; an entry appears when a session first becomes
             * active and is removed with the session.
             */
            final HashMap environmentCache = new HashMap(17);
            /**
             * The mode last acted on, so preferenceChange reacts only when the stored value
             * actually changes.
             */
            boolean mdi = guiPreferencesNode.getBoolean("mdi", true);

            public void preferenceChange(PreferenceChangeEvent e) {
                boolean mdiNew = guiPreferencesNode.getBoolean("mdi", true);
                if (mdi != mdiNew) {
                    mdi = mdiNew;
                    // hide runs before setMDI so it closes windows of the old kind; show(null)
                    // then reopens this environment's visible modules in the new kind.
                    updateFrameContent(mdi);

                    environment.hide();
                    environment.setMDI(mdi);
                    environment.show(null);
                }
            }

            public void sessionAdded(CommonsSession session) {}

            /**
             * Disposing an environment also clears the global module list; the frames of the
             * active session stay on the shared desktop pane.
             */
            public void sessionRemoved(CommonsSession session) {
                // Sessions that never became active have no entry and are ignored.
                Environment env = (Environment)environmentCache.get(session);
                if (env != null) {
                    env.dispose();
                    environmentCache.remove(session);
                }
            }

            public void activeSessionChanged(CommonsSession previous, CommonsSession active) {
                // The previous environment is hidden first so its windows are gone before the new
                // session's appear.
                Environment previousEnvironment = environment;
                if (previousEnvironment != null)
                    previousEnvironment.hide();

                environment = (Environment)environmentCache.get(active); //NOTE: it can be null!!!
                // A session seen before reuses its cached environment with its open and visible
                // lists; a new one starts empty.
                if (environment == null) {
                    environment = new Environment();
                    environmentCache.put(active, environment);
                }
                environment.setMDI(mdi);
                // Passing the previous environment lets globally opened modules that were visible
                // there come up again in this session.
                environment.show(previousEnvironment);
            }

            /**
             * Runs once during construction, before the listeners are registered, so the session
             * active at that moment gets the first environment and the frame gets its initial
             * layout.
             */
            void init() {
                CommonsSession mainSession = WorkspaceManager.getActiveSession();
                environment = new Environment();
                environmentCache.put(mainSession, environment);
                environment.setMDI(mdi);
                updateFrameContent(mdi);
                environment.show(null);
            }

        } //endclass

        EnvironmentHandler eHandler = new EnvironmentHandler();
        eHandler.init();
        guiPreferencesNode.addPreferenceChangeListener(eHandler);
        WorkspaceManager.addWorkspaceListener(eHandler);
    }

    //////////////////////////////////////////////////////////////////////////

    private JDesktopPane desktopPane;

    private void clearDesktopPane() {
        if (desktopPane != null) desktopPane.removeAll();
    }

    /**
     * Created lazily and shared by every Environment and by the DesktopBackground, so frames of
     * all sessions live on one pane.
     */
    private JDesktopPane getDesktopPane() {
        if (desktopPane == null) {
            desktopPane = new Desktop();
            bugWorkaround_4748141(desktopPane);
            CommonUIManager.installLookAndFeelHandler(desktopPane, null);
        }
        return desktopPane;
    }

    //////////////////////////////////////////////////////////////////////////

    private static void bugWorkaround_4748141(JDesktopPane desktopPane) {
        //on Java 1.4 an empty internal frame is added to the desktop pane up front

        String ver = System.getProperty("java.version");
        if (ver.startsWith("1.4"))
            desktopPane.add(new JInternalFrame());
    }

    /////////////////////////////////////////////////////////////////////////
    //SINGLETON STUFF

    private static MainFrame instance;

    /**
     * The first call constructs the frame, which also builds the first environment; later calls
     * return the same instance.
     */
    public static MainFrame getInstance() {
        if (instance == null)
            instance = new MainFrame();
        return instance;
    }

    /////////////////////////////////////////////////////////////////////////
    //MAIN MODULE VIEW

    final class Desktop extends JDesktopPane {
        /**
         * Transparent so the DesktopBackground tiles show through around the internal frames.
         */
        public boolean isOpaque() {
            return false;
        }
    }

    final class Environment extends GUIEnvironment {

        /**
         * openModules holds every module opened in this environment; visibleModules holds those
         * whose window is shown, most recently opened or activated last.
         */
        final ArrayList openModules = new ArrayList();
        final ArrayList visibleModules = new ArrayList();
        private boolean mdi;
        /**
         * Window observers ignore events while hidden is true, so hiding and restoring windows
         * does not alter visibleModules.
         */
        private boolean hidden = true;

        public void setMDI(boolean value) {
            mdi = value;
        }

        /**
         * Disposes every module this environment opened, then clears the global list shared by all
         * sessions, so modules opened in other sessions drop out of that list too. The shared
         * desktop pane is emptied only while this environment is the one shown on it.
         */
        public void dispose() {
            hidden = true;
            int size = openModules.size();
            for (int i = 0; i < size; i++) {
                Module module = (Module)openModules.get(i);
                module.dispose();
            }
            global_openModules.clear();
            openModules.clear();
            visibleModules.clear();
            if (environment == this)
                clearDesktopPane();
        }

        /**
         * Only the windows are hidden; openModules and visibleModules stay intact so show can
         * restore them.
         */
        public void hide() {
            hidden = true;
            int size = openModules.size();
            for (int i = 0; i < size; i++) {
                Module module = (Module)openModules.get(i);
                if (mdi) {
                    JInternalFrame frame = module.getInternalFrame();
                    frame.setVisible(false);
                }
                else {
                    TornFrame frame = module.getStandaloneFrame();
                    frame.close();
                }
            }
        }

        public void show(Environment previousEnvironment) {
            if (previousEnvironment != null) {
                // Walks the global list in its own order and shows only modules the previous
                // environment had visible.
                int size = global_openModules.size();
                for (int i = 0; i < size; i++) {
                    Module module = (Module)global_openModules.get(i);
                    if (previousEnvironment.visibleModules.contains(module)) {
                        if (mdi)
                            showInternalFrame(module.getInternalFrame());
                        else
                            showStandaloneFrame(module.getStandaloneFrame());
                    }
                }
            }

            Object modules [] = visibleModules.toArray();
            for (int i = 0; i < modules.length; i++) {
                Module module = (Module)modules[i];
                if (mdi) {
                    showInternalFrame(module.getInternalFrame());
                }
                else {
                    TornFrame frame = module.getStandaloneFrame();
                    showStandaloneFrame(frame);
                }
            }
            // Cleared only after every window has been shown, so the open and activation events
            // fired while restoring do not reorder visibleModules.
            hidden = false;
        }

        public void openModule(Module module, boolean addGlobally) {
            // addGlobally records the module in the global list at most once.
            if (addGlobally) {
                if (!global_openModules.contains(module))
                    global_openModules.add(module);
            }

            if (mdi) {
                final JInternalFrame frame = module.getInternalFrame();
                // A module already open is only shown again; a new one is recorded and gets one
                // observer, so repeated opens do not stack listeners.
                if (openModules.contains(module)) {
                    //window is already opened
                }
                else {
                    openModules.add(module);
                    addWindowObserver(frame, module);
                }
                showInternalFrame(frame);
            }
            else {
                final TornFrame frame = module.getStandaloneFrame();
                if (openModules.contains(module)) {
                    //window is already opened
                }
                else {
                    openModules.add(module);
                    addWindowObserver(frame, module);
                }
                showStandaloneFrame(frame);
            }
        }

        /**
         * Opening or activating the frame moves the module to the end of visibleModules and
         * closing it removes the module; both are skipped while hidden.
         */
        void addWindowObserver(JInternalFrame frame, final Module module) {
            frame.addInternalFrameListener(
                new InternalFrameAdapter() {
                    public void internalFrameActivated(InternalFrameEvent evt) {
                        internalFrameOpened(evt);
                    }
                    public void internalFrameOpened(InternalFrameEvent e) {
                        if (!hidden) {
                            visibleModules.remove(module);
                            visibleModules.add(module);
                        }
                    }
                    public void internalFrameClosed(InternalFrameEvent e) {
                        if (!hidden)
                            visibleModules.remove(module);
                    }
                }
            );
        }

        /**
         * Same bookkeeping as the internal-frame version, driven by window opened and closed
         * events of the standalone frame.
         */
        void addWindowObserver(TornFrame frame, final Module module) {
            frame.addWindowListener(
                new WindowAdapter() {
                    public void frameActivated(WindowEvent e) {
                        windowOpened(e);
                    }
                    public void windowOpened(WindowEvent e) {
                        if (!hidden) {
                            visibleModules.remove(module);
                            visibleModules.add(module);
                        }
                    }
                    public void windowClosed(WindowEvent e) {
                        if (!hidden)
                            visibleModules.remove(module);
                    }
                }
            );
        }

        /**
         * The module stays in openModules, so a later openModule only shows its window again.
         */
        public void closeModule(Module module) {
            if (mdi) {
                JInternalFrame frame = module.getInternalFrame();
                frame.setVisible(false);
            }
            else {
                TornFrame frame = module.getStandaloneFrame();
                frame.close();
            }
        }

        /**
         * In MDI mode the module's window lives inside this main frame, so that is the owner;
         * otherwise it is the module's own standalone frame.
         */
        public CommonFrame getFrameForModule(Module module) {
            if (mdi)
                return MainFrame.getInstance();
            else
                return (CommonFrame)module.getStandaloneFrame();
        }
    }

    /////////////////////////////////////////////////////////////////////////

    private static final class DesktopBackground extends JComponent {
        private final Icon icon;
        private final int iconWidth, iconHeight;
        final Component desktop;

        /**
         * Holds the desktop as its only child; doLayout stretches it over the whole area so the
         * tiled icon is visible wherever the transparent desktop has no frame.
         */
        public DesktopBackground(Component desktop) {
            this.desktop = desktop;
            icon = ResourceManager.getIcon("background/lines.gif");
            iconWidth = icon.getIconWidth();
            iconHeight = icon.getIconHeight();
            setBackground(Color.white);
            setDoubleBuffered(false);
            add(desktop);
        }

        /**
         * Tiles over the clip rectangle with both ends rounded down to the icon grid. E.g. a 16 px
         * icon and clip x 37, width 20: startX = 37 - 5 = 32, endX = 57 - 9 = 48, so tiles at 32
         * and 48 cover 37..57.
         */
        public void paintComponent(Graphics g) {
            Rectangle clipBounds = g.getClipBounds();

            //calculate starting point aligned to the icon grid

            int startX = clipBounds.x - clipBounds.x % iconWidth;
            int startY = clipBounds.y - clipBounds.y % iconHeight;
            int endX = (clipBounds.x + clipBounds.width) - (clipBounds.x + clipBounds.width) % iconWidth;
            int endY = (clipBounds.y + clipBounds.height) - (clipBounds.y + clipBounds.height) % iconHeight;

            for (int x = startX; x <= endX; x += iconWidth)
                for (int y = startY; y <= endY; y += iconHeight)
                    icon.paintIcon(this, g, x, y);
        }

        public void doLayout() {
            desktop.setBounds(0, 0, getWidth(), getHeight());
        }

        /**
         * Acts as a validate root, so revalidation started by the desktop stops here instead of
         * relaying out the whole frame.
         */
        public boolean isValidateRoot() {
            return true;
        }

        public boolean isOpaque() {
            return true;
        }
    }
}
