// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core;

import java.io.InvalidObjectException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pools of one data service. Each subclass is a singleton created by its class's static
 * initialization (serialized pools are looked up through it).
 */
public abstract class OmeaMetaData {
    private static final Map<String, OmeaMetaData> instances = new ConcurrentHashMap<>();
    private final Map<String, OmeaPool> pools = new LinkedHashMap<>();

    protected OmeaMetaData() {
        instances.put(getClass().getName(), this);
    }

    /** @return the pool, or null when there is no such pool */
    public OmeaPool getPool(String id) {
        return pools.get(id);
    }

    /** All pools, in the order they were added. */
    public Collection<OmeaPool> getPools() {
        return Collections.unmodifiableCollection(pools.values());
    }

    protected <P extends OmeaPool> P addPool(P pool) {
        pool.metaData = this;
        pools.put(pool.getId(), pool);
        return pool;
    }

    static OmeaMetaData forClass(String className) throws InvalidObjectException {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new InvalidObjectException("No metadata " + className);
        }
        return instances.get(className);
    }
}
