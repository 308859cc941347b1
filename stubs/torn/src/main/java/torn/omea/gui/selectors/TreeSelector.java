// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.selectors;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTreeListener;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.WeakListeners;
import torn.util.VetoException;

/** A selector over a JTree showing model (see SwingBuilder.createTree); ROOT can be selected. */
public class TreeSelector extends BoundSelector {
    private final ObjectTreeModel model;
    private final ObjectTreeListener onTree = new ObjectTreeListener() {
        public void treeStructureChanged(Object node) {
            modelChanged();
        }

        public void childrenInserted(Object parent, int[] indices, Object[] children) {
            modelChanged();
        }

        public void childrenRemoved(Object parent, int[] indices, Object[] children) {
            modelChanged();
        }

        public void nodeChanged(Object node) {
        }
    };

    /** @param objects the set the tree shows, or null */
    public TreeSelector(JTree tree, JComponent pane, ObjectTreeModel model, ObjectSetModel objects) {
        super(tree, pane, model);
        this.model = model;
        WeakListeners.add(model, onTree);
        tree.addTreeSelectionListener(e -> controlChanged());
    }

    /** As Selector's; a refused selection is dropped silently. */
    public void setSelectedItem(Object item) {
        try {
            trySelect(item);
        } catch (VetoException e) {
            // the old selection stays
        }
    }

    List<Object> readControl() {
        List<Object> items = new ArrayList<>();
        JTree tree = (JTree) getControl();
        TreePath lead = tree.getSelectionPath();
        if (lead != null)
            items.add(lead.getLastPathComponent());
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null)
            for (TreePath p : paths)
                if (!p.equals(lead))
                    items.add(p.getLastPathComponent());
        return items;
    }

    void writeControl(List<Object> items, boolean scroll) {
        JTree tree = (JTree) getControl();
        List<TreePath> paths = new ArrayList<>();
        for (Object o : items) {
            TreePath p = path(o);
            if (p != null)
                paths.add(p);
        }
        if (paths.isEmpty())
            tree.clearSelection();
        else
            tree.setSelectionPaths(paths.toArray(new TreePath[0]));
        if (scroll && !paths.isEmpty())
            tree.scrollPathToVisible(paths.get(0));
    }

    boolean isShown(Object o) {
        return path(o) != null;
    }

    Object firstShown() {
        JTree tree = (JTree) getControl();
        return tree.getRowCount() > 0 ? tree.getPathForRow(0).getLastPathComponent() : NONE;
    }

    private TreePath path(Object node) {
        LinkedList<Object> nodes = new LinkedList<>();
        for (Object n = node; n != ObjectTreeModel.ROOT; n = model.getParent(n)) {
            if (n == null)
                return null;
            nodes.addFirst(n);
        }
        nodes.addFirst(ObjectTreeModel.ROOT);
        return new TreePath(nodes.toArray());
    }
}
