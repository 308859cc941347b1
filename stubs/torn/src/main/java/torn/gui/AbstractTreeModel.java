// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** A TreeModel base holding the listeners; a node is a leaf when it has no children. */
public abstract class AbstractTreeModel implements TreeModel {
    private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }

    /** Tells the listeners that everything under the root may have changed. */
    protected void fireTreeStructureChanged() {
        TreeModelEvent e = new TreeModelEvent(this, new Object[] {getRoot()});
        for (TreeModelListener l : listeners)
            l.treeStructureChanged(e);
    }
}
