// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.Collection;

/** An unordered set of objects (null allowed); read and changed on the event thread. */
public interface ObjectSetModel<O> extends ObjectTransferModel {
    Space getSpace();

    int getObjectCount();

    boolean containsObject(Object o);

    /** A copy of the content. */
    Collection<O> getObjects();

    void addObjectSetListener(ObjectSetListener l);

    void removeObjectSetListener(ObjectSetListener l);

    /** Loads the content again. */
    void refresh();
}
