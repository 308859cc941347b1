// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui;

import java.util.Comparator;

/** Comparators of shown values; both put null first. */
public final class Comparators {
    /** Natural order of Comparable values. */
    @SuppressWarnings("unchecked")
    public static final Comparator<Object> comparable = (a, b) ->
        a == null ? (b == null ? 0 : -1) : b == null ? 1 : ((Comparable<Object>) a).compareTo(b);

    /** Strings without case, Comparable values of one class naturally, anything else by its text. */
    public static final Comparator<Object> default_ascending = (a, b) -> {
        if (a == null || b == null)
            return comparable.compare(a, b);
        if (a instanceof Comparable && !(a instanceof String) && a.getClass() == b.getClass())
            return comparable.compare(a, b);
        int c = String.CASE_INSENSITIVE_ORDER.compare(a.toString(), b.toString());
        return c != 0 ? c : a.toString().compareTo(b.toString());
    };

    private Comparators() {
    }
}
