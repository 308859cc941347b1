// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.frame;

import java.awt.Window;

/** Shows a window made or chosen by a WindowPopupManager. */
public interface WindowPopupProxy {
    /** Shows the window and brings it to the front. */
    void popupWindow();

    /** The window popupWindow() would show, without showing it. */
    Window getWindow();
}
