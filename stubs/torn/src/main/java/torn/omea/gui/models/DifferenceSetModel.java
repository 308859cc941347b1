// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.Collection;

/** The objects of base that subtracted does not hold; its space is base's. */
public class DifferenceSetModel<O> extends DerivedSetModel<O> {
    private final ObjectSetModel<O> base;
    private final ObjectSetModel<?> subtracted;

    public DifferenceSetModel(ObjectSetModel<O> base, ObjectSetModel<?> subtracted) {
        super(base.getSpace());
        this.base = base;
        this.subtracted = subtracted;
        follow(base);
        follow(subtracted);
        recompute();
    }

    Collection<O> compute() {
        Collection<O> all = base.getObjects();
        all.removeIf(subtracted::containsObject);
        return all;
    }
}
