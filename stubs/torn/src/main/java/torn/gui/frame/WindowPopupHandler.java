// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.frame;

import java.awt.Window;

public interface WindowPopupHandler {
    /** Called with the pooled window just before it is shown. */
    void prepareWindow(Window w);
}
