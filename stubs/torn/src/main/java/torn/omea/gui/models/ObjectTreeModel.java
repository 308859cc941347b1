// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/** A tree of objects under ROOT; read and changed on the event thread. */
public interface ObjectTreeModel extends ObjectTransferModel {
    /** The root of every tree model. */
    Object ROOT = new Object() {
        public String toString() {
            return "ROOT";
        }
    };

    /** @return the parent (ROOT for a top node), or null for ROOT and nodes not in the tree */
    Object getParent(Object node);

    int getChildCount(Object parent);

    Object getChild(Object parent, int index);

    int getIndexOfChild(Object parent, Object child);

    void addObjectTreeListener(ObjectTreeListener l);

    void removeObjectTreeListener(ObjectTreeListener l);
}
