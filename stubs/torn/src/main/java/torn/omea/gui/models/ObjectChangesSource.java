// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/** Tells its listeners, on the event thread, when what it gives for an object changed. */
public interface ObjectChangesSource {
    void addObjectChangesListener(ObjectChangesListener l);

    void removeObjectChangesListener(ObjectChangesListener l);
}
