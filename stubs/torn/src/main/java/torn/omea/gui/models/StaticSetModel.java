// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/** A set filled by hand; always READY. */
public class StaticSetModel<O> extends AbstractSetModel<O> {
    public StaticSetModel(Space space) {
        super(space);
    }

    /** Adds o (null allowed) unless it is there; tells objectInserted. */
    public void addObject(O o) {
        insert(o);
    }

    public void removeObject(O o) {
        delete(o);
    }
}
