// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui;

import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.TemporaryUnavailableException;
import torn.omea.gui.sorters.ObjectSorter;

/** Sorters of tree nodes. */
public final class Sorters {
    /** By the text of the nodes. */
    public static final ObjectSorter default_ascending_toString =
        (a, b, depth) -> Comparators.default_ascending.compare(String.valueOf(a), String.valueOf(b));

    private Sorters() {
    }

    /** By the values of key (not yet loaded ones count as null), with Comparators.default_ascending. */
    public static ObjectSorter function(ObjectFunctionModel key) {
        return (a, b, depth) -> Comparators.default_ascending.compare(value(key, a), value(key, b));
    }

    /** layers[0] for the children of ROOT, layers[1] one level deeper...; the last one below. */
    public static ObjectSorter layeres(ObjectSorter[] layers) {
        return (a, b, depth) -> layers[Math.min(depth, layers.length) - 1].compare(a, b, depth);
    }

    private static Object value(ObjectFunctionModel key, Object o) {
        try {
            return key.getResult(o);
        } catch (TemporaryUnavailableException e) {
            return null;
        }
    }
}
