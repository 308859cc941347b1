// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.EventListener;

/** Told on the event thread of the changes of a set model. */
public interface ObjectSetListener extends EventListener {
    /** The content was reloaded or its objects changed; read it again. */
    void contentChanged();

    void objectInserted(Object o);

    void objectRemoved(Object o);
}
