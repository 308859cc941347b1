// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.swing;

import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesSource;
import torn.omea.gui.models.WeakListeners;
import torn.omea.gui.models.lists.ObjectListModel;

/** An ObjectListModel as a Swing list (and combo box) model; rows repaint on object changes. */
final class ListAdapter extends AbstractListModel<Object> implements ComboBoxModel<Object>, ObjectChangesListener, Follower {
    private final ObjectListModel list;
    private final Set<ObjectChangesSource> followed = new HashSet<>();
    private Object selected;
    private final ListDataListener onList = new ListDataListener() {
        public void intervalAdded(ListDataEvent e) {
            fireIntervalAdded(ListAdapter.this, e.getIndex0(), e.getIndex1());
        }

        public void intervalRemoved(ListDataEvent e) {
            fireIntervalRemoved(ListAdapter.this, e.getIndex0(), e.getIndex1());
        }

        public void contentsChanged(ListDataEvent e) {
            fireContentsChanged(ListAdapter.this, e.getIndex0(), e.getIndex1());
        }
    };

    ListAdapter(ObjectListModel list, ObjectChangesSource changes) {
        this.list = list;
        WeakListeners.add(list, onList);
        if (changes != null)
            follow(changes);
    }

    public int getSize() {
        return list.getObjectCount();
    }

    public Object getElementAt(int index) {
        return list.getObject(index);
    }

    public void setSelectedItem(Object item) {
        selected = item;
        fireContentsChanged(this, -1, -1);
    }

    public Object getSelectedItem() {
        return selected;
    }

    public void follow(ObjectChangesSource source) {
        if (followed.add(source))
            WeakListeners.add(source, this);
    }

    public void objectChanged(Object o) {
        int i = list.indexOfObject(o);
        if (i >= 0)
            fireContentsChanged(this, i, i);
    }

    public void allObjectsChanged() {
        if (getSize() > 0)
            fireContentsChanged(this, 0, getSize() - 1);
    }
}
