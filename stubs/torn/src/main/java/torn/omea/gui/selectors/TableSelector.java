// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.selectors;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.lists.ObjectListModel;

/** A selector over a JTable whose row i shows the object i of mapper (no row sorter). */
public class TableSelector extends FlatSelector {
    public TableSelector(JTable table, JComponent pane, ObjectListModel mapper, ObjectSetModel objects) {
        super(table, pane, mapper, objects);
    }

    ListSelectionModel selectionModel() {
        return ((JTable) getControl()).getSelectionModel();
    }

    void scrollTo(int row) {
        JTable table = (JTable) getControl();
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }
}
