// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A declared table: its attributes with their classes and its references with their target pools.
 * Pools are singletons of their metadata; a serialized pool is read back as that same instance.
 */
public abstract class OmeaPool implements Serializable {
    private final String id;
    private final Map<String, Class> attributes = new LinkedHashMap<>();
    private final Map<String, String> references = new LinkedHashMap<>();
    private final List<String> sameKeyReferences = new ArrayList<>();
    OmeaMetaData metaData;

    protected OmeaPool(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isAttribute(String name) {
        return attributes.containsKey(name);
    }

    /** @return the class of the attribute's values, or null when there is no such attribute */
    public Class getAttributeClass(String name) {
        return attributes.get(name);
    }

    public String[] getAttributeNames() {
        return attributes.keySet().toArray(new String[0]);
    }

    public String[] getReferenceNames() {
        return references.keySet().toArray(new String[0]);
    }

    /** @return the pool the reference points into, or null when there is no such reference */
    public OmeaPool getReferencedPool(String refName) {
        String target = references.get(refName);
        return target == null ? null : metaData.getPool(target);
    }

    /**
     * References to a row of another pool with the same key, created and deleted with this row
     * (e.g. an object and its text).
     */
    public String[] getSameKeyReferences() {
        return sameKeyReferences.toArray(new String[0]);
    }

    public OmeaPool addAttribute(String name, Class valueClass) {
        attributes.put(name, valueClass);
        return this;
    }

    public OmeaPool addReference(String name, String poolId) {
        references.put(name, poolId);
        return this;
    }

    /** A reference to the row with the same key in poolId, which lives and dies with this row. */
    public OmeaPool addSameKeyReference(String name, String poolId) {
        sameKeyReferences.add(name);
        return addReference(name, poolId);
    }

    public String toString() {
        return id;
    }

    protected Object writeReplace() throws ObjectStreamException {
        return new Ref(metaData.getClass().getName(), id);
    }

    private static final class Ref implements Serializable {
        private final String metaData;
        private final String pool;

        Ref(String metaData, String pool) {
            this.metaData = metaData;
            this.pool = pool;
        }

        private Object readResolve() throws ObjectStreamException {
            return OmeaMetaData.forClass(metaData).getPool(pool);
        }
    }
}
