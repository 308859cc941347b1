// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A set computed from other sets and functions: computed again at once when a source set
 * changes, and on the next event-loop turn when a function's values change (WAITING meanwhile).
 */
abstract class DerivedSetModel<O> extends AbstractSetModel<O> {
    private final List<ObjectSetModel<?>> sources = new ArrayList<>();
    private final Set<Object> followed = new HashSet<>();
    private boolean scheduled;

    private final ObjectSetListener onSet = new ObjectSetListener() {
        public void contentChanged() {
            update();
        }

        public void objectInserted(Object o) {
            update();
        }

        public void objectRemoved(Object o) {
            update();
        }
    };

    private final ObjectChangesListener onChange = new ObjectChangesListener() {
        public void objectChanged(Object o) {
            schedule();
        }

        public void allObjectsChanged() {
            schedule();
        }
    };

    DerivedSetModel(Space space) {
        super(space);
    }

    abstract Collection<O> compute();

    /** Follows a set, or a function (e.g. the source of a TemporaryUnavailableException). */
    void follow(Object source) {
        if (source == null || !followed.add(source))
            return;
        if (source instanceof ObjectSetModel) {
            sources.add((ObjectSetModel<?>) source);
            WeakListeners.add((ObjectSetModel<?>) source, onSet);
        } else if (source instanceof ObjectChangesSource) {
            WeakListeners.add((ObjectChangesSource) source, onChange);
        }
        dependOn(source);
    }

    void update() {
        setContent(compute(), false);
    }

    private void schedule() {
        if (scheduled)
            return;
        scheduled = true;
        setOwnState(ObjectTransferState.WAITING);
        EventQueue.invokeLater(() -> {
            scheduled = false;
            update();
            setOwnState(ObjectTransferState.READY);
        });
    }

    public void refresh() {
        for (ObjectSetModel<?> s : sources)
            s.refresh();
    }
}
