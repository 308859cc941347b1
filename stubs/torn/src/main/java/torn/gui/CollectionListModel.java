// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/** A list model over a list of its own. */
public class CollectionListModel extends AbstractListModel<Object> {
    private final List<Object> items = new ArrayList<>();

    public void add(Object o) {
        items.add(o);
        fireIntervalAdded(this, items.size() - 1, items.size() - 1);
    }

    public void clear() {
        int n = items.size();
        items.clear();
        if (n > 0)
            fireIntervalRemoved(this, 0, n - 1);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int getSize() {
        return items.size();
    }

    public Object getElementAt(int index) {
        return items.get(index);
    }
}
