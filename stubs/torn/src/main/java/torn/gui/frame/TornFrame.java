// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.frame;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.ResourceManager;

/**
 * The base frame. The close button of the window calls close(). Showing asks canShowFrame()
 * first and calls frameWasShown() after. A modal frame disables its parent frame while it is
 * visible. dispose() also disposes getDisposables(). The window icon is the image named by the
 * system property "program.icon", if set.
 */
public class TornFrame extends JFrame implements Disposable {
    private final Disposables disposables = new Disposables();
    private boolean shownFirstTime = true;
    private boolean modal;
    private Frame parentFrame;
    private final WindowAdapter parentHandler = new WindowAdapter() {
        public void windowActivated(WindowEvent e) {
            if (isVisible())
                toFront();
        }
    };

    public TornFrame(String title) {
        super(title);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        String icon = System.getProperty("program.icon");
        if (icon != null)
            setIconImage(ResourceManager.getIcon(icon).getImage());
    }

    /** Called by the close button of the window; hides the frame. */
    public void close() {
        setVisible(false);
    }

    /** True until the frame is shown for the first time. */
    public boolean isShownFirstTime() {
        return shownFirstTime;
    }

    public void setParentFrame(Frame parent) {
        parentFrame = parent;
    }

    /** Makes the frame of the component (or the component itself, if a Frame) the parent frame. */
    public void setParentFrameFromComponent(Component c) {
        if (c == null || c instanceof Frame)
            setParentFrame((Frame) c);
        else
            setParentFrame(SwingUtilities.getWindowAncestor(c) instanceof Frame ? (Frame) SwingUtilities.getWindowAncestor(c) : null);
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public Disposables getDisposables() {
        return disposables;
    }

    /** Asked before the frame is shown; false keeps it hidden. */
    protected boolean canShowFrame() {
        return true;
    }

    /** Called after the frame was shown. */
    protected void frameWasShown() {
    }

    @Deprecated
    public void show() {
        if (isVisible()) {
            super.show();
            return;
        }
        if (!canShowFrame())
            return;
        if (modal && parentFrame != null) {
            parentFrame.setEnabled(false);
            parentFrame.addWindowListener(parentHandler);
        }
        super.show();
        shownFirstTime = false;
        frameWasShown();
    }

    @Deprecated
    public void hide() {
        releaseParent();
        super.hide();
    }

    public void dispose() {
        releaseParent();
        disposables.disposeAll();
        super.dispose();
    }

    private void releaseParent() {
        if (modal && parentFrame != null && isVisible()) {
            parentFrame.removeWindowListener(parentHandler);
            parentFrame.setEnabled(true);
            parentFrame.toFront();
        }
    }
}
