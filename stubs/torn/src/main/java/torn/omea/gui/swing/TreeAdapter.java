// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.swing;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesSource;
import torn.omea.gui.models.ObjectTreeListener;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.WeakListeners;

/**
 * An ObjectTreeModel as a Swing tree model rooted at ROOT; nodes are re-measured on object
 * changes. isLeaf asks getChildCount each time.
 */
final class TreeAdapter implements TreeModel, ObjectTreeListener, ObjectChangesListener, Follower {
    private static final int INSERTED = 0, REMOVED = 1, STRUCTURE = 2, CHANGED = 3;
    private final ObjectTreeModel tree;
    private final EventListenerList listeners = new EventListenerList();
    private final Set<ObjectChangesSource> followed = new HashSet<>();

    TreeAdapter(ObjectTreeModel tree, ObjectChangesSource changes) {
        this.tree = tree;
        WeakListeners.add(tree, this);
        if (changes != null)
            follow(changes);
    }

    public Object getRoot() {
        return ObjectTreeModel.ROOT;
    }

    public Object getChild(Object parent, int index) {
        return tree.getChild(parent, index);
    }

    public int getChildCount(Object parent) {
        return tree.getChildCount(parent);
    }

    public boolean isLeaf(Object node) {
        return node != ObjectTreeModel.ROOT && tree.getChildCount(node) == 0;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public int getIndexOfChild(Object parent, Object child) {
        return parent == null || child == null ? -1 : tree.getIndexOfChild(parent, child);
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(TreeModelListener.class, l);
    }

    public void follow(ObjectChangesSource source) {
        if (followed.add(source))
            WeakListeners.add(source, this);
    }

    public void treeStructureChanged(Object node) {
        fire(STRUCTURE, node, null, null);
    }

    public void childrenInserted(Object parent, int[] indices, Object[] children) {
        fire(INSERTED, parent, indices, children);
    }

    public void childrenRemoved(Object parent, int[] indices, Object[] children) {
        fire(REMOVED, parent, indices, children);
    }

    public void nodeChanged(Object node) {
        Object parent = tree.getParent(node);
        if (node == ObjectTreeModel.ROOT)
            fire(CHANGED, node, null, null);
        else if (parent != null)
            fire(CHANGED, parent, new int[] {tree.getIndexOfChild(parent, node)}, new Object[] {node});
    }

    public void objectChanged(Object o) {
        nodeChanged(o);
    }

    public void allObjectsChanged() {
        changedUnder(ObjectTreeModel.ROOT);
    }

    private void changedUnder(Object parent) {
        int n = tree.getChildCount(parent);
        if (n == 0)
            return;
        int[] indices = new int[n];
        Object[] children = new Object[n];
        for (int i = 0; i < n; i++) {
            indices[i] = i;
            children[i] = tree.getChild(parent, i);
        }
        fire(CHANGED, parent, indices, children);
        for (Object child : children)
            changedUnder(child);
    }

    /** Tells the listeners, last registered first; nothing for a node not reachable from ROOT. */
    private void fire(int kind, Object node, int[] indices, Object[] children) {
        LinkedList<Object> path = new LinkedList<>();
        for (Object n = node; n != ObjectTreeModel.ROOT; n = tree.getParent(n)) {
            if (n == null)
                return;
            path.addFirst(n);
        }
        path.addFirst(ObjectTreeModel.ROOT);
        TreeModelEvent e = new TreeModelEvent(this, path.toArray(), indices, children);
        Object[] all = listeners.getListenerList();
        for (int i = all.length - 1; i > 0; i -= 2) {
            TreeModelListener l = (TreeModelListener) all[i];
            if (kind == INSERTED)
                l.treeNodesInserted(e);
            else if (kind == REMOVED)
                l.treeNodesRemoved(e);
            else if (kind == STRUCTURE)
                l.treeStructureChanged(e);
            else
                l.treeNodesChanged(e);
        }
    }
}
