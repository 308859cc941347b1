// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.ArrayList;
import java.util.List;

import torn.omea.gui.sorters.ObjectSorter;

/** A tree filled by hand, each node's children kept in the sorter's order; event thread only. */
public class StaticTreeModel extends TreeModelBase {
    private final ObjectSorter sorter;

    public StaticTreeModel(ObjectSorter sorter) {
        this.sorter = sorter;
    }

    public void addChild(Object parent, Object child) {
        List<Object> list = children.computeIfAbsent(parent, k -> new ArrayList<>());
        int i = place(list, parent, child);
        list.add(i, child);
        parents.put(child, parent);
        fireInserted(parent, new int[] {i}, new Object[] {child});
    }

    /** Removes node and its subtree. */
    public void remove(Object node) {
        Object parent = parents.get(node);
        if (parent == null)
            return;
        List<Object> list = children.get(parent);
        int i = list.indexOf(node);
        list.remove(i);
        drop(node);
        fireRemoved(parent, new int[] {i}, new Object[] {node});
    }

    public void removeChildren(Object parent) {
        List<Object> list = children.remove(parent);
        if (list == null || list.isEmpty())
            return;
        int[] indices = new int[list.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
            drop(list.get(i));
        }
        fireRemoved(parent, indices, list.toArray());
    }

    /** Sorts node again among its siblings and tells that it changed. */
    public void refreshObject(Object node) {
        Object parent = parents.get(node);
        if (parent == null) {
            fireNodeChanged(node);
            return;
        }
        List<Object> list = children.get(parent);
        int i = list.indexOf(node);
        list.remove(i);
        int j = place(list, parent, node);
        if (i == j) {
            list.add(i, node);
            fireNodeChanged(node);
        } else {
            fireRemoved(parent, new int[] {i}, new Object[] {node});
            list.add(j, node);
            fireInserted(parent, new int[] {j}, new Object[] {node});
        }
    }

    private int place(List<Object> siblings, Object parent, Object node) {
        int depth = 1;
        for (Object p = parents.get(parent); p != null; p = parents.get(p))
            depth++;
        int i = 0;
        while (i < siblings.size() && sorter.compare(siblings.get(i), node, depth) <= 0)
            i++;
        return i;
    }

    private void drop(Object node) {
        parents.remove(node);
        List<Object> list = children.remove(node);
        if (list != null)
            for (Object child : list)
                drop(child);
    }
}
