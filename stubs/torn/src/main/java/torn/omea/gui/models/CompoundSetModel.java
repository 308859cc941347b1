// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** The union of sets; WAITING while any of them is. */
public class CompoundSetModel<O> extends DerivedSetModel<O> {
    private final ObjectSetModel<? extends O>[] sets;

    public CompoundSetModel(ObjectSetModel<? extends O>[] sets) {
        super(o -> {
            for (ObjectSetModel<?> s : sets)
                if (s.getSpace().contains(o))
                    return true;
            return false;
        });
        this.sets = sets;
        for (ObjectSetModel<? extends O> s : sets)
            follow(s);
        recompute();
    }

    Collection<O> compute() {
        Set<O> all = new LinkedHashSet<>();
        for (ObjectSetModel<? extends O> s : sets)
            all.addAll(s.getObjects());
        return all;
    }
}
