// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import java.util.Objects;

public class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean contains(Object[] array, Object o) {
        for (Object e : array)
            if (Objects.equals(e, o))
                return true;
        return false;
    }

    public static Object[] join(Object[] a, Object[] b) {
        return join(a, b, null);
    }

    /** The elements of the arrays one after another; a null array counts as empty. */
    public static Object[] join(Object[] a, Object[] b, Object[] c) {
        Object[][] arrays = {a, b, c};
        int n = 0;
        for (Object[] x : arrays)
            n += x == null ? 0 : x.length;
        Object[] result = new Object[n];
        n = 0;
        for (Object[] x : arrays) {
            if (x != null) {
                System.arraycopy(x, 0, result, n, x.length);
                n += x.length;
            }
        }
        return result;
    }

    /** The results of f.invoke(element) for each element. */
    public static Object[] mapArray(Object[] array, Function f) {
        Object[] result = new Object[array.length];
        for (int i = 0; i < array.length; i++)
            result[i] = f.invoke(array[i]);
        return result;
    }
}
