// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.TemporaryUnavailableException;

/**
 * The objects of a set ordered by comparator over the values of key (not yet loaded values count
 * as null). Sorted again at once when the set changes, and on the next event-loop turn when key's
 * values change (WAITING meanwhile).
 */
public class SetBasedListModel<O> extends ListBase<O> {
    private final ObjectSetModel<O> set;
    private ObjectFunctionModel key;
    private Comparator comparator;

    public SetBasedListModel(ObjectSetModel<O> set, ObjectFunctionModel key, Comparator comparator) {
        this.set = set;
        follow(set);
        setOrder(key, comparator);
    }

    /** Orders the list by comparator over the values of key from now on. */
    public void setOrder(ObjectFunctionModel key, Comparator comparator) {
        this.key = key;
        this.comparator = comparator;
        follow(key);
        recompute();
    }

    @SuppressWarnings("unchecked")
    protected void recompute() {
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
