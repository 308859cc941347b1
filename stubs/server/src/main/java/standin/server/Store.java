// Stand-in for the application server (can't be had): plays it on this machine only.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.OmeaRow;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.transaction.TransactionNotice;

/** The committed rows of one object service of an instance, in memory; rows are never changed in place. */
final class Store {
    final OmeaMetaData metaData;
    private final Map<String, Map<OmeaObjectId, OmeaRow>> pools = new HashMap<>();
    private final Map<String, Long> lastKeys = new HashMap<>();
    /** Versioner stores: the contents of the files rows by key, {state, base state or null}. */
    final Map<Long, Map<OmeaObjectId, OmeaRow>[]> files = new HashMap<>();

    Store(OmeaMetaData metaData) {
        this.metaData = metaData;
    }

    synchronized OmeaRow get(OmeaObjectId id) {
        return rows(id.getPool().getId()).get(id);
    }

    /** The rows of a pool in the order they were first stored (a copy). */
    synchronized List<OmeaRow> list(String pool) {
        return new ArrayList<>(rows(pool).values());
    }

    /** Every row of the store by id (a copy). */
    synchronized Map<OmeaObjectId, OmeaRow> snapshot() {
        Map<OmeaObjectId, OmeaRow> all = new LinkedHashMap<>();
        for (Map<OmeaObjectId, OmeaRow> p : pools.values())
            all.putAll(p);
        return all;
    }

    synchronized Long newKey(String pool) {
        Long key = lastKeys.getOrDefault(pool, 0L) + 1;
        lastKeys.put(pool, key);
        return key;
    }

    /** Stores the changes (a null row deletes) at once. */
    synchronized TransactionNotice commit(Map<OmeaObjectId, OmeaRow> changes) {
        List<OmeaObjectId> changed = new ArrayList<>(), deleted = new ArrayList<>();
        for (Map.Entry<OmeaObjectId, OmeaRow> e : changes.entrySet()) {
            OmeaObjectId id = e.getKey();
            String pool = id.getPool().getId();
            if (e.getValue() == null) {
                rows(pool).remove(id);
                deleted.add(id);
                continue;
            }
            rows(pool).put(id, e.getValue());
            changed.add(id);
            if (id instanceof SimplePool.Id && ((SimplePool.Id) id).getKey() instanceof Long)
                lastKeys.merge(pool, (Long) ((SimplePool.Id) id).getKey(), Math::max);
        }
        // a row that shares its parent's key (an object's text) is part of the parent's row on the
        // server, so the parent is reported changed too
        for (OmeaPool p : metaData.getPools())
            for (String ref : p.getSameKeyReferences())
                for (OmeaObjectId id : new ArrayList<>(changed))
                    if (id.getPool().getId().equals(p.getReferencedPool(ref).getId())) {
                        OmeaObjectId parent = ((SimplePool) p).getObjectId(((SimplePool.Id) id).getKey());
                        if (rows(p.getId()).containsKey(parent) && !changed.contains(parent))
                            changed.add(parent);
                    }
        return new TransactionNotice(changed, deleted);
    }

    private Map<OmeaObjectId, OmeaRow> rows(String pool) {
        return pools.computeIfAbsent(pool, p -> new LinkedHashMap<>());
    }
}
