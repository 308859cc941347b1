// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models.lists;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesSource;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSetListener;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.TemporaryUnavailableException;
import torn.omea.gui.models.WeakListeners;

/**
 * The objects of a set ordered by comparator over the values of key (not yet loaded values count
 * as null). Sorted again at once when the set changes, and on the next event-loop turn when key's
 * values change (WAITING meanwhile).
 */
public class SetBasedListModel<O> extends ListBase<O> {
    private final ObjectSetModel<O> set;
    private final Set<Object> followed = new HashSet<>();
    private ObjectFunctionModel key;
    private Comparator comparator;
    private boolean scheduled;

    private final ObjectChangesListener onChange = new ObjectChangesListener() {
        public void objectChanged(Object o) {
            schedule();
        }

        public void allObjectsChanged() {
            schedule();
        }
    };

    private final ObjectSetListener onSet = new ObjectSetListener() {
        public void contentChanged() {
            sort();
        }

        public void objectInserted(Object o) {
            sort();
        }

        public void objectRemoved(Object o) {
            sort();
        }
    };

    public SetBasedListModel(ObjectSetModel<O> set, ObjectFunctionModel key, Comparator comparator) {
        this.set = set;
        WeakListeners.add(set, onSet);
        dependOn(set);
        setOrder(key, comparator);
    }

    /** Orders the list by comparator over the values of key from now on. */
    public void setOrder(ObjectFunctionModel key, Comparator comparator) {
        this.key = key;
        this.comparator = comparator;
        follow(key);
        sort();
    }

    private void follow(ObjectChangesSource source) {
        if (source != null && followed.add(source)) {
            WeakListeners.add(source, onChange);
            dependOn(source);
        }
    }

    private void schedule() {
        if (scheduled)
            return;
        scheduled = true;
        setOwnState(ObjectTransferState.WAITING);
        EventQueue.invokeLater(() -> {
            scheduled = false;
            sort();
            setOwnState(ObjectTransferState.READY);
        });
    }

    @SuppressWarnings("unchecked")
    private void sort() {
        List<O> list = new ArrayList<>(set.getObjects());
        Map<Object, Object> keys = new HashMap<>();
        for (O o : list) {
            try {
                keys.put(o, key.getResult(o));
            } catch (TemporaryUnavailableException e) {
                follow(e.getSource());
            }
        }
        list.sort((a, b) -> comparator.compare(keys.get(a), keys.get(b)));
        setItems(list);
    }
}
