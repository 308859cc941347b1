// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.selectors;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.lists.ObjectListModel;

/** A selector over a JList showing mapper. */
public class ListSelector extends FlatSelector {
    public ListSelector(JList list, JComponent pane, ObjectListModel mapper, ObjectSetModel objects) {
        super(list, pane, mapper, objects);
    }

    ListSelectionModel selectionModel() {
        return ((JList) getControl()).getSelectionModel();
    }

    void scrollTo(int row) {
        ((JList) getControl()).ensureIndexIsVisible(row);
    }
}
