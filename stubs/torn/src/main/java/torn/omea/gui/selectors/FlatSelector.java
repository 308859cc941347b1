// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.selectors;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.WeakListeners;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.util.VetoException;

/** A selector over a control whose row i shows the object i of its mapper (a list or a table). */
public abstract class FlatSelector extends BoundSelector {
    private final ObjectListModel mapper;
    private final ListDataListener onList = new ListDataListener() {
        public void intervalAdded(ListDataEvent e) {
            modelChanged();
        }

        public void intervalRemoved(ListDataEvent e) {
            modelChanged();
        }

        public void contentsChanged(ListDataEvent e) {
            modelChanged();
        }
    };

    /** @param objects the set the mapper shows (its loads end pending selections), or null */
    protected FlatSelector(JComponent control, JComponent pane, ObjectListModel mapper, ObjectSetModel objects) {
        super(control, pane, objects != null ? objects : mapper);
        this.mapper = mapper;
        WeakListeners.add(mapper, onList);
        selectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting())
                controlChanged();
        });
    }

    abstract ListSelectionModel selectionModel();

    abstract void scrollTo(int row);

    public ObjectListModel getMapper() {
        return mapper;
    }

    /** As Selector's; a refused selection is dropped silently. */
    public void setSelectedItem(Object item) {
        try {
            trySelect(item);
        } catch (VetoException e) {
            // the old selection stays
        }
    }

    public void setMultipleSelectionEnabled(boolean enabled) {
        selectionModel().setSelectionMode(enabled ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                                                  : ListSelectionModel.SINGLE_SELECTION);
    }

    List<Object> readControl() {
        List<Object> items = new ArrayList<>();
        ListSelectionModel m = selectionModel();
        int lead = m.getLeadSelectionIndex();
        if (m.isSelectedIndex(lead) && lead < mapper.getObjectCount())
            items.add(mapper.getObject(lead));
        for (int i = Math.max(0, m.getMinSelectionIndex()); i <= m.getMaxSelectionIndex() && i < mapper.getObjectCount(); i++)
            if (i != lead && m.isSelectedIndex(i))
                items.add(mapper.getObject(i));
        return items;
    }

    void writeControl(List<Object> items, boolean scroll) {
        ListSelectionModel m = selectionModel();
        m.setValueIsAdjusting(true);
        m.clearSelection();
        for (int k = items.size() - 1; k >= 0; k--) {
            int i = mapper.indexOfObject(items.get(k));
            if (i >= 0)
                m.addSelectionInterval(i, i);
        }
        m.setValueIsAdjusting(false);
        if (scroll && !items.isEmpty() && mapper.indexOfObject(items.get(0)) >= 0)
            scrollTo(mapper.indexOfObject(items.get(0)));
    }

    boolean isShown(Object o) {
        return mapper.indexOfObject(o) >= 0;
    }

    Object firstShown() {
        return mapper.getObjectCount() > 0 ? mapper.getObject(0) : NONE;
    }
}
