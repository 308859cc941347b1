// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A set computed from other sets and functions: computed again at once when a source set
 * changes, and on the next event-loop turn when a function's values change (WAITING meanwhile).
 */
abstract class DerivedSetModel<O> extends AbstractSetModel<O> {
    private final List<ObjectSetModel<?>> sources = new ArrayList<>();

    DerivedSetModel(Space space) {
        super(space);
    }

    abstract Collection<O> compute();

    protected void follow(Object source) {
        if (source instanceof ObjectSetModel && !sources.contains(source))
            sources.add((ObjectSetModel<?>) source);
        super.follow(source);
    }

    protected void recompute() {
        setContent(compute(), false);
    }

    public void refresh() {
        for (ObjectSetModel<?> s : sources)
            s.refresh();
    }
}
