// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.form;

import java.util.EventListener;

public interface FormListener extends EventListener {
    void fieldAdded(FormEvent e);

    /** A field changed; the id is FormEvent.ALL_FIELDS when many changed at once. */
    void dataChanged(FormEvent e);
}
