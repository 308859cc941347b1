// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.EventListener;

/** Told that what is shown for an object (or for all of them) changed. */
public interface ObjectChangesListener extends EventListener {
    void objectChanged(Object o);

    void allObjectsChanged();
}
