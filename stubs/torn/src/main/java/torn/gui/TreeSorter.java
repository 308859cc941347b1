// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** The nodes of another tree model with the children of each node sorted; follows the changes of the source. */
public class TreeSorter implements TreeModel {
    private final TreeModel source;
    private final Map<Object, List<Object>> cache = new HashMap<>();
    private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();

    public TreeSorter(TreeModel source) {
        this.source = source;
        source.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                changed(e);
            }

            public void treeNodesInserted(TreeModelEvent e) {
                changed(e);
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                changed(e);
            }

            public void treeStructureChanged(TreeModelEvent e) {
                changed(e);
            }
        });
    }

    /** Comparable items of one class by their order, others by their text, ignoring case. */
    static int compare(Object a, Object b) {
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    private void changed(TreeModelEvent e) {
        cache.clear();
        TreeModelEvent s = new TreeModelEvent(this, e.getTreePath());
        for (TreeModelListener l : listeners)
            l.treeStructureChanged(s);
    }

    private List<Object> children(Object parent) {
        List<Object> c = cache.get(parent);
        if (c == null) {
            c = new ArrayList<>();
            for (int i = 0, n = source.getChildCount(parent); i < n; i++)
                c.add(source.getChild(parent, i));
            c.sort(TreeSorter::compare);
            cache.put(parent, c);
        }
        return c;
    }

    public Object getRoot() {
        return source.getRoot();
    }

    public Object getChild(Object parent, int index) {
        return children(parent).get(index);
    }

    public int getChildCount(Object parent) {
        return children(parent).size();
    }

    public boolean isLeaf(Object node) {
        return source.isLeaf(node);
    }

    public int getIndexOfChild(Object parent, Object child) {
        return children(parent).indexOf(child);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        source.valueForPathChanged(path, newValue);
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }
}
