// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.utils;

/** Small helpers over plain Java values. */
public final class JavaUtils {
    private JavaUtils() {
    }

    /** Null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Equal passwords, where null and "" are the same (no password). */
    public static boolean comparePasswords(String a, String b) {
        return (isEmpty(a) ? "" : a).equals(isEmpty(b) ? "" : b);
    }
}
