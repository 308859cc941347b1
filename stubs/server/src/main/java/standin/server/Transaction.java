// Stand-in for the application server (can't be had): plays it on this machine only.
package standin.server;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.OmeaRow;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.RowSource;
import torn.omea.framework.core.std.ObjectProtocol;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionNotice;

/**
 * The open transaction of one Call to an object service: its writes (a null row deletes) over the
 * committed rows of the store, seen by its own reads until the commit.
 */
final class Transaction implements RowSource {
    final Store store;
    private final Map<OmeaObjectId, OmeaRow> changes = new LinkedHashMap<>();

    Transaction(Store store) {
        this.store = store;
    }

    public OmeaRow getObject(OmeaObjectId id) {
        return changes.containsKey(id) ? changes.get(id) : store.get(id);
    }

    OmeaRow[] select(Query q, int max) throws OmeaException {
        String pool = q.getPool().getId();
        Map<OmeaObjectId, OmeaRow> rows = new LinkedHashMap<>();
        for (OmeaRow r : store.list(pool))
            rows.put(r.getId(), r);
        for (Map.Entry<OmeaObjectId, OmeaRow> e : changes.entrySet())
            if (e.getKey().getPool().getId().equals(pool))
                rows.put(e.getKey(), e.getValue());
        List<OmeaRow> found = new ArrayList<>();
        for (OmeaRow r : rows.values()) {
            if (max > 0 && found.size() == max)
                break;
            if (r != null && q.matches(r, this))
                found.add(r);
        }
        return found.toArray(new OmeaRow[0]);
    }

    void apply(ObjectProtocol.Change c) throws OmeaException {
        if (c.kind == ObjectProtocol.INSERT) {
            insert(c.id, c.values);
        } else if (c.kind == ObjectProtocol.DELETE) {
            delete(c.id);
        } else {
            OmeaRow old = getObject(c.id);
            if (old == null)
                throw new OmeaException("No such object: " + c.id.getPool() + " " + c.id);
            Map<String, Object> values = new HashMap<>(old.getValues());
            values.putAll(c.values);
            changes.put(c.id, new OmeaRow(c.id, values));
        }
    }

    /**
     * Stores a row (replacing one with the same id) and creates the rows that share its key. An
     * object's text is never null, as on the server: it starts empty.
     */
    void insert(OmeaObjectId id, Map<String, ?> given) {
        Map<String, Object> values = new HashMap<>(given);
        if (id.getPool().getId().equals("object tags"))
            values.putIfAbsent("content", "");
        OmeaPool pool = id.getPool();
        if (pool.isAttribute("create-date") && values.get("create-date") == null)
            values.put("create-date", new Date()); // the server dates new versions
        for (String ref : pool.getSameKeyReferences()) {
            OmeaObjectId other = ((SimplePool) pool.getReferencedPool(ref)).getObjectId(((SimplePool.Id) id).getKey());
            if (getObject(other) == null)
                insert(other, Map.of());
            values.put(ref, other);
        }
        changes.put(id, new OmeaRow(id, values));
    }

    /** Deletes a row and the rows that share its key. */
    void delete(OmeaObjectId id) {
        OmeaPool pool = id.getPool();
        for (String ref : pool.getSameKeyReferences())
            changes.put(((SimplePool) pool.getReferencedPool(ref)).getObjectId(((SimplePool.Id) id).getKey()), null);
        changes.put(id, null);
    }

    TransactionNotice commit() {
        TransactionNotice notice = store.commit(changes);
        changes.clear();
        return notice;
    }
}
