// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A tree model holding its nodes: children by parent and parent by child. */
abstract class TreeModelBase extends AbstractTransferModel implements ObjectTreeModel {
    final Map<Object, List<Object>> children = new HashMap<>();
    final Map<Object, Object> parents = new HashMap<>();
    private final Listeners<ObjectTreeListener> treeListeners = new Listeners<>();

    public Object getParent(Object node) {
        return parents.get(node);
    }

    public int getChildCount(Object parent) {
        return list(parent).size();
    }

    public Object getChild(Object parent, int index) {
        return list(parent).get(index);
    }

    public int getIndexOfChild(Object parent, Object child) {
        return list(parent).indexOf(child);
    }

    private List<Object> list(Object parent) {
        List<Object> l = children.get(parent);
        return l == null ? Collections.emptyList() : l;
    }

    public void addObjectTreeListener(ObjectTreeListener l) {
        treeListeners.add(l);
    }

    public void removeObjectTreeListener(ObjectTreeListener l) {
        treeListeners.remove(l);
    }

    void fireInserted(Object parent, int[] indices, Object[] nodes) {
        treeListeners.fire(l -> l.childrenInserted(parent, indices, nodes));
    }

    void fireRemoved(Object parent, int[] indices, Object[] nodes) {
        treeListeners.fire(l -> l.childrenRemoved(parent, indices, nodes));
    }

    void fireStructureChanged(Object node) {
        treeListeners.fire(l -> l.treeStructureChanged(node));
    }

    void fireNodeChanged(Object node) {
        treeListeners.fire(l -> l.nodeChanged(node));
    }
}
