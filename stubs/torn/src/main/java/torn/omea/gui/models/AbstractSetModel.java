// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** A set model holding its content; changed on the event thread only. */
abstract class AbstractSetModel<O> extends AbstractTransferModel implements ObjectSetModel<O> {
    private final Space space;
    private final Listeners<ObjectSetListener> setListeners = new Listeners<>();
    private Set<O> objects = new LinkedHashSet<>();

    AbstractSetModel(Space space) {
        this.space = space;
    }

    public Space getSpace() {
        return space;
    }

    public int getObjectCount() {
        return objects.size();
    }

    public boolean containsObject(Object o) {
        return objects.contains(o);
    }

    public Collection<O> getObjects() {
        return new ArrayList<>(objects);
    }

    public void addObjectSetListener(ObjectSetListener l) {
        setListeners.add(l);
    }

    public void removeObjectSetListener(ObjectSetListener l) {
        setListeners.remove(l);
    }

    public void refresh() {
    }

    /** Replaces the content and tells contentChanged when it differs, or always if asked. */
    void setContent(Collection<? extends O> content, boolean always) {
        Set<O> nu = new LinkedHashSet<>(content);
        if (!always && nu.equals(objects))
            return;
        objects = nu;
        setListeners.fire(ObjectSetListener::contentChanged);
    }

    void insert(O o) {
        if (objects.add(o))
            setListeners.fire(l -> l.objectInserted(o));
    }

    void delete(O o) {
        if (objects.remove(o))
            setListeners.fire(l -> l.objectRemoved(o));
    }
}
