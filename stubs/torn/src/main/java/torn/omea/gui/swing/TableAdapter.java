// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesSource;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.WeakListeners;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;

/**
 * A row per object of the list, a column per configured slot; rows follow the list, cells the
 * content's changes. A JTable that shows it gets the configured column widths and, over a
 * SetBasedListModel, sorting by a click on a header (again: the other way); row i stays the
 * list's object i.
 */
final class TableAdapter extends AbstractTableModel implements ObjectChangesListener, Follower {
    private final ObjectListModel rows;
    private final ObjectContentModel content;
    private final ColumnsConfiguration columns;
    private final Set<ObjectChangesSource> followed = new HashSet<>();
    private int sortedBy = -1;
    private boolean descending;
    private final ListDataListener onList = new ListDataListener() {
        public void intervalAdded(ListDataEvent e) {
            fireTableRowsInserted(e.getIndex0(), e.getIndex1());
        }

        public void intervalRemoved(ListDataEvent e) {
            fireTableRowsDeleted(e.getIndex0(), e.getIndex1());
        }

        public void contentsChanged(ListDataEvent e) {
            fireTableDataChanged();
        }
    };

    TableAdapter(ObjectListModel rows, ObjectContentModel content, ColumnsConfiguration columns) {
        this.rows = rows;
        this.content = content;
        this.columns = columns;
        WeakListeners.add(rows, onList);
        follow(content);
    }

    public int getRowCount() {
        return rows.getObjectCount();
    }

    public int getColumnCount() {
        return columns.getColumnCount();
    }

    public String getColumnName(int column) {
        return columns.getColumn(column).getTitle();
    }

    /** Icon for the "icon" and "flag" slots, so that the table's Icon renderer shows them. */
    public Class<?> getColumnClass(int column) {
        String slot = columns.getColumn(column).getSlot();
        return slot.equals("icon") || slot.equals("flag") ? Icon.class : Object.class;
    }

    public Object getValueAt(int row, int column) {
        return Look.slot(content, columns.getColumn(column).getSlot(), rows.getObject(row), this);
    }

    public void follow(ObjectChangesSource source) {
        if (followed.add(source))
            WeakListeners.add(source, this);
    }

    public void objectChanged(Object o) {
        int i = rows.indexOfObject(o);
        if (i >= 0)
            fireTableRowsUpdated(i, i);
    }

    public void allObjectsChanged() {
        if (getRowCount() > 0)
            fireTableRowsUpdated(0, getRowCount() - 1);
    }

    public void addTableModelListener(TableModelListener l) {
        super.addTableModelListener(l);
        if (l instanceof JTable)
            bind((JTable) l);
    }

    private void bind(JTable table) {
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {
                setUp(table.getColumnModel().getColumn(e.getToIndex()));
            }

            public void columnRemoved(TableColumnModelEvent e) {
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            public void columnMarginChanged(ChangeEvent e) {
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++)
            setUp(table.getColumnModel().getColumn(i));
        table.addPropertyChangeListener("tableHeader", e -> sortOnClick(table.getTableHeader()));
        sortOnClick(table.getTableHeader());
    }

    private void setUp(TableColumn column) {
        ColumnsConfiguration.Column c = columns.getColumn(column.getModelIndex());
        if (c.getMaxWidth() >= 0)
            column.setMaxWidth(c.getMaxWidth());
        if (c.getMinWidth() >= 0)
            column.setMinWidth(c.getMinWidth());
        if (c.getPreferredWidth() >= 0)
            column.setPreferredWidth(c.getPreferredWidth());
    }

    private void sortOnClick(JTableHeader header) {
        if (header == null || !(rows instanceof SetBasedListModel))
            return;
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int view = header.columnAtPoint(e.getPoint());
                if (view < 0)
                    return;
                int column = header.getColumnModel().getColumn(view).getModelIndex();
                String slot = columns.getColumn(column).getSlot();
                if (!content.containsSlot(slot))
                    return;
                descending = column == sortedBy && !descending;
                sortedBy = column;
                ((SetBasedListModel) rows).setOrder(content.extractSlot(slot),
                        descending ? Comparators.default_ascending.reversed() : Comparators.default_ascending);
            }
        });
    }
}
