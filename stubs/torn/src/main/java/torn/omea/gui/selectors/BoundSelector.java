// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.selectors;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;

import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.WeakListeners;
import torn.util.VetoException;

/**
 * A selector over one Swing control showing a model. It keeps the selected objects itself: when
 * the model changes it puts them back in the control on the next event-loop turn, and tells the
 * listeners if the first one went. An item asked for but not shown yet is selected when it comes;
 * it is forgotten when a load of the model (a change of its transfer state to READY or FAILED)
 * ends without it. With auto-selection, an empty selection of a READY model becomes its first
 * item. A user's change a listener refuses is undone.
 */
abstract class BoundSelector extends Selector {
    static final Object NONE = new Object();
    private final JComponent control;
    private final JComponent pane;
    private final ObjectTransferModel model;
    private List<Object> selection = new ArrayList<>();
    private Object pending = NONE;
    private boolean loaded;
    private boolean auto;
    private boolean syncing;
    private boolean muted;
    private final ObjectTransferListener onState = new ObjectTransferListener() {
        public void transferStateChanged(ObjectTransferModel m, ObjectTransferState state) {
            loaded |= state != ObjectTransferState.WAITING;
            modelChanged();
        }

        public void transferFailed(ObjectTransferModel m, Exception e) {
        }
    };

    BoundSelector(JComponent control, JComponent pane, ObjectTransferModel model) {
        this.control = control;
        this.pane = pane;
        this.model = model;
        WeakListeners.add(model, onState);
    }

    /** The selected objects of the control, the first one first. */
    abstract List<Object> readControl();

    /** Selects items (those shown) in the control; scrolls to the first if asked. */
    abstract void writeControl(List<Object> items, boolean scroll);

    abstract boolean isShown(Object o);

    /** The first object shown, or NONE. */
    abstract Object firstShown();

    public JComponent getPane() {
        return pane;
    }

    public JComponent getControl() {
        return control;
    }

    public Object getSelectedItem() {
        return selection.isEmpty() ? null : selection.get(0);
    }

    public Collection getSelectedItems() {
        return new ArrayList<>(selection);
    }

    /** Whether a loaded model with nothing selected gets its first item selected. */
    public void setAutoSelectionEnabled(boolean enabled) {
        auto = enabled;
        modelChanged();
    }

    protected void trySelect(Object item) throws VetoException {
        List<Object> items = new ArrayList<>();
        pending = NONE;
        if (item != null && isShown(item))
            items.add(item);
        else if (item != null) {
            pending = item;
            loaded = false;
        }
        try {
            change(items, true, true);
        } catch (VetoException e) {
            pending = NONE;
            throw e;
        }
    }

    /** The user changed the control's selection. */
    void controlChanged() {
        if (muted || syncing)
            return;
        pending = NONE;
        try {
            change(readControl(), true, false);
        } catch (VetoException e) {
            // undone
        }
    }

    /** The model changed: the control catches up first, the selection comes back after. */
    void modelChanged() {
        if (syncing)
            return;
        syncing = true;
        EventQueue.invokeLater(this::resync);
    }

    private void resync() {
        syncing = false;
        List<Object> items = new ArrayList<>(selection);
        items.removeIf(o -> !isShown(o));
        ObjectTransferState state = model.getObjectTransferState();
        if (pending != NONE && isShown(pending)) {
            items.clear();
            items.add(pending);
            pending = NONE;
        } else if (loaded) {
            pending = NONE;
        }
        loaded = false;
        if (items.isEmpty() && pending == NONE && auto && state == ObjectTransferState.READY && firstShown() != NONE)
            items.add(firstShown());
        try {
            change(items, false, !items.equals(selection));
        } catch (VetoException e) {
            // not refusable: the objects are gone
        }
    }

    private void change(List<Object> items, boolean refusable, boolean scroll) throws VetoException {
        List<Object> old = selection;
        selection = items;
        show(scroll);
        Object before = old.isEmpty() ? null : old.get(0);
        Object after = items.isEmpty() ? null : items.get(0);
        if (Objects.equals(before, after) && old.isEmpty() == items.isEmpty())
            return; // a null item (such as a list's "none" entry) selected or left is a change too
        try {
            fireSelectedObjectChanged(before, after);
        } catch (VetoException e) {
            if (refusable) {
                selection = old;
                show(false);
                throw e;
            }
        }
    }

    private void show(boolean scroll) {
        muted = true;
        try {
            writeControl(selection, scroll);
        } finally {
            muted = false;
        }
    }
}
