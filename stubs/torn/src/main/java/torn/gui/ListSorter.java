// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** The items of another list model, sorted (see TreeSorter.compare); follows the changes of the source. */
public class ListSorter extends AbstractListModel<Object> {
    private final ListModel source;
    private List<Object> sorted = new ArrayList<>();

    public ListSorter(ListModel source) {
        this.source = source;
        source.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                resort();
            }

            public void intervalRemoved(ListDataEvent e) {
                resort();
            }

            public void contentsChanged(ListDataEvent e) {
                resort();
            }
        });
        resort();
    }

    private void resort() {
        int old = sorted.size();
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < source.getSize(); i++)
            list.add(source.getElementAt(i));
        list.sort(TreeSorter::compare);
        sorted = list;
        if (old > 0)
            fireIntervalRemoved(this, 0, old - 1);
        if (!list.isEmpty())
            fireIntervalAdded(this, 0, list.size() - 1);
    }

    public int getSize() {
        return sorted.size();
    }

    public Object getElementAt(int index) {
        return sorted.get(index);
    }
}
