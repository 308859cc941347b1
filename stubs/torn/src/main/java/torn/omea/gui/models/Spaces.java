// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.lang.invoke.MethodType;

import torn.omea.framework.core.OmeaPool;
import torn.omea.gui.OmeaPoolSpace;

/** The spaces: null only, instances of a class, ids of a pool. */
public final class Spaces {
    public static final Space onlyNull = o -> o == null;

    private Spaces() {
    }

    /** The instances of c (of its wrapper for a primitive class). */
    public static Space javaClass(Class<?> c) {
        Class<?> wrapped = MethodType.methodType(c).wrap().returnType();
        return wrapped::isInstance;
    }

    /** An OmeaPoolSpace: the ids of pool. */
    public static Space omeaPool(OmeaPool pool) {
        return new OmeaPoolSpace(pool);
    }
}
