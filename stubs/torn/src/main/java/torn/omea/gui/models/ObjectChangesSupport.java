// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/** A change source fired by hand; call the fire methods on the event thread. */
public class ObjectChangesSupport implements ObjectChangesSource {
    private final Listeners<ObjectChangesListener> listeners = new Listeners<>();

    public void addObjectChangesListener(ObjectChangesListener l) {
        listeners.add(l);
    }

    public void removeObjectChangesListener(ObjectChangesListener l) {
        listeners.remove(l);
    }

    public void fireObjectChanged(Object o) {
        listeners.fire(l -> l.objectChanged(o));
    }

    public void fireAllObjectsChanged() {
        listeners.fire(ObjectChangesListener::allObjectsChanged);
    }
}
