// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.sorters;

/** Orders the children of a node of a StaticTreeModel. */
public interface ObjectSorter {
    /** @param depth depth of a and b in the tree: 1 for the children of ROOT */
    int compare(Object a, Object b, int depth);
}
