// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.selectors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import torn.util.VetoException;

/**
 * A control (list, table, tree...) that selects objects, inside the pane to lay out. Use on the
 * event thread; listeners are told after each change of the selected object, in the order they
 * were added, and not when they register.
 */
public abstract class Selector {
    private final List<SelectedObjectListener> listeners = new CopyOnWriteArrayList<>();
    private int changes;

    public abstract JComponent getPane();

    public abstract JComponent getControl();

    /** The selected object (the first one of several), or null. */
    public abstract Object getSelectedItem();

    public abstract Collection getSelectedItems();

    /**
     * Selects item (null: nothing) and shows it; an item not shown yet is selected when it comes.
     * @throws VetoException when a listener refused: the old selection stays
     */
    public void setSelectedItem(Object item) throws VetoException {
        trySelect(item);
    }

    /** Does setSelectedItem. */
    protected abstract void trySelect(Object item) throws VetoException;

    /** s.trySelect(item), for selectors built on others. */
    protected static void trySelect(Selector s, Object item) throws VetoException {
        s.trySelect(item);
    }

    public void addObjectSelectionListener(SelectedObjectListener l) {
        listeners.add(l);
    }

    public void removeObjectSelectionListener(SelectedObjectListener l) {
        listeners.remove(l);
    }

    /**
     * Tells the listeners; when one refuses, those already told get (newObject, oldObject) and the
     * VetoException is thrown on. When a listener changes the selection again, the listeners not
     * yet told hear only of that change.
     */
    protected void fireSelectedObjectChanged(Object oldObject, Object newObject) throws VetoException {
        int change = ++changes;
        List<SelectedObjectListener> told = new ArrayList<>();
        for (SelectedObjectListener l : listeners) {
            if (change != changes)
                return;
            try {
                l.selectedObjectChanged(oldObject, newObject);
                told.add(l);
            } catch (VetoException e) {
                for (SelectedObjectListener t : told) {
                    try {
                        t.selectedObjectChanged(newObject, oldObject);
                    } catch (VetoException again) {
                        // going back can't be refused
                    }
                }
                throw e;
            }
        }
    }
}
