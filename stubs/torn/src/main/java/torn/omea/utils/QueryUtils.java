// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.utils;

import torn.omea.framework.core.Query;

/** Tests of queries; null stands for no restriction. */
public final class QueryUtils {
    private QueryUtils() {
    }

    public static boolean isAlwaysTrue(Query q) {
        return q == null || q.isAlwaysTrue();
    }

    public static boolean isAlwaysFalse(Query q) {
        return q != null && q.isAlwaysFalse();
    }
}
