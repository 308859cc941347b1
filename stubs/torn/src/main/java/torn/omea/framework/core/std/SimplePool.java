// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core.std;

import java.io.ObjectStreamException;
import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

/** A pool whose objects are known by one key (a Long). Ids are interned: one instance per key. */
public class SimplePool extends OmeaPool {
    private final Map<Object, Id> ids = new HashMap<>();

    public SimplePool(String id) {
        super(id);
    }

    /** @param key a number, taken as a Long */
    public synchronized Id getObjectId(Object key) {
        if (key instanceof Number && !(key instanceof Long))
            key = ((Number) key).longValue();
        return ids.computeIfAbsent(key, k -> new Id(this, k));
    }

    public static class Id implements OmeaObjectId {
        private final SimplePool pool;
        private final Object key;

        private Id(SimplePool pool, Object key) {
            this.pool = pool;
            this.key = key;
        }

        public OmeaPool getPool() {
            return pool;
        }

        public Object getKey() {
            return key;
        }

        public boolean equals(Object o) {
            return o instanceof Id && ((Id) o).pool == pool && ((Id) o).key.equals(key);
        }

        public int hashCode() {
            return key.hashCode();
        }

        /** The bare key, e.g. "42". */
        public String toString() {
            return String.valueOf(key);
        }

        private Object readResolve() throws ObjectStreamException {
            return pool.getObjectId(key);
        }
    }
}
