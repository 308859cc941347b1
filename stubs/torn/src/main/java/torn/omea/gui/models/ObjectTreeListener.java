// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.EventListener;

/** Told on the event thread of the changes of a tree model, after they are made. */
public interface ObjectTreeListener extends EventListener {
    /** The subtree under node changed in any way. */
    void treeStructureChanged(Object node);

    /** @param indices where the children now are, ascending */
    void childrenInserted(Object parent, int[] indices, Object[] children);

    /** @param indices where the children were, ascending */
    void childrenRemoved(Object parent, int[] indices, Object[] children);

    /** What is shown for node changed. */
    void nodeChanged(Object node);
}
