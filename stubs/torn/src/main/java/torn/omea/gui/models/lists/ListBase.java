// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.omea.gui.models.AbstractTransferModel;
import torn.omea.gui.models.Listeners;

/** A list model holding its items. */
class ListBase<O> extends AbstractTransferModel implements ObjectListModel<O> {
    private final Listeners<ListDataListener> listeners = new Listeners<>();
    private List<O> items = new ArrayList<>();

    public int getObjectCount() {
        return items.size();
    }

    public O getObject(int index) {
        return items.get(index);
    }

    public int indexOfObject(Object o) {
        return items.indexOf(o);
    }

    public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    public void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }

    /**
     * Makes the list be nu: when a few items came or went and the others kept their order, item by
     * item (intervalRemoved, then intervalAdded), else as one contentsChanged.
     */
    void setItems(List<O> nu) {
        List<O> old = items;
        if (old.equals(nu))
            return;
        Set<O> oldSet = new HashSet<>(old);
        Set<O> nuSet = new HashSet<>(nu);
        List<O> keptOld = new ArrayList<>(old);
        keptOld.removeIf(o -> !nuSet.contains(o));
        List<O> keptNew = new ArrayList<>(nu);
        keptNew.removeIf(o -> !oldSet.contains(o));
        if (!keptOld.equals(keptNew) || old.size() + nu.size() - 2 * keptOld.size() > 20) {
            items = new ArrayList<>(nu);
            fire(ListDataEvent.CONTENTS_CHANGED, 0, Math.max(old.size(), nu.size()) - 1);
            return;
        }
        items = new ArrayList<>(old);
        for (int i = old.size() - 1; i >= 0; i--) {
            if (!nuSet.contains(old.get(i))) {
                items.remove(i);
                fire(ListDataEvent.INTERVAL_REMOVED, i, i);
            }
        }
        for (int j = 0; j < nu.size(); j++) {
            if (!oldSet.contains(nu.get(j))) {
                items.add(j, nu.get(j));
                fire(ListDataEvent.INTERVAL_ADDED, j, j);
            }
        }
    }

    private void fire(int type, int index0, int index1) {
        ListDataEvent e = new ListDataEvent(this, type, index0, index1);
        listeners.fire(l -> {
            if (type == ListDataEvent.INTERVAL_ADDED)
                l.intervalAdded(e);
            else if (type == ListDataEvent.INTERVAL_REMOVED)
                l.intervalRemoved(e);
            else
                l.contentsChanged(e);
        });
    }
}
