// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.swing;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

import torn.omea.gui.models.ObjectChangesSource;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.lists.ObjectListModel;

/**
 * Swing models and renderers over the object models. The models' elements are the objects
 * themselves; changes told by the changes source (may be null) repaint their rows. Use on the
 * event thread.
 */
public final class SwingBuilder {
    private SwingBuilder() {
    }

    /** A tree model rooted at ObjectTreeModel.ROOT. */
    public static TreeModel createTree(ObjectTreeModel model, ObjectChangesSource changes) {
        return new TreeAdapter(model, changes);
    }

    /** A list model, usable by a combo box too. */
    public static ComboBoxModel createList(ObjectListModel list, ObjectChangesSource changes) {
        return new ListAdapter(list, changes);
    }

    /** Shows a node by the first content model whose space holds it ("title", "info", "icon", "flag", "hint"). */
    public static TreeCellRenderer createTreeRenderer(ObjectContentModel[] contents) {
        Look look = new Look(contents);
        return new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                          boolean expanded, boolean leaf, int row, boolean focus) {
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focus);
                look.apply(this, value, tree.getModel());
                return this;
            }
        };
    }

    /** Shows an item by the first content model whose space holds it, as createTreeRenderer. */
    public static ListCellRenderer createListRenderer(ObjectContentModel[] contents) {
        Look look = new Look(contents);
        return new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean selected, boolean focus) {
                super.getListCellRendererComponent(list, value, index, selected, focus);
                look.apply(this, value, list == null ? null : list.getModel());
                return this;
            }
        };
    }

    /**
     * A row per object of rows, a column per slot of columns (class Icon for "icon" and "flag").
     * A JTable showing it gets the configured widths on its columns and, when rows is a
     * SetBasedListModel, sorts by a click on a column header (a second click: the other way).
     */
    public static TableModel createSortableTable(ObjectListModel rows, ObjectContentModel content, ColumnsConfiguration columns) {
        return new TableAdapter(rows, content, columns);
    }
}
