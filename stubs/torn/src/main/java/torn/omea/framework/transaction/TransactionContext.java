// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.transaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaRow;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.ObjectProtocol;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.RemoteContext;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Call;

/**
 * A unit of work over the context of an environment (a RemoteContext): changes stay here until a
 * safepoint sends them into the server transaction (one Call), which a commit makes durable.
 * Reusable after commit or rollback. Errors of safepoint and commit are thrown and also reported
 * to the listeners.
 */
public class TransactionContext implements EditableContext {
    private final RemoteContext base;
    private final Map<OmeaObjectId, Item> items = new HashMap<>();
    private final Set<Item> dirty = new LinkedHashSet<>();
    private final List<EditableContextListener> listeners = new CopyOnWriteArrayList<>();
    private Call call;
    private volatile boolean commiting;

    private final ContextListener baseListener = new ContextListener() {
        public void transactionCommited(TransactionNotice notice) {
        }

        public void contextOpened() {
            fireStateChanged();
        }

        public void contextClosed() {
            fireStateChanged();
        }
    };

    /** @param base the context of an environment; nothing is asked of the server yet */
    public TransactionContext(OmeaContext base) {
        this.base = (RemoteContext) base;
    }

    public OmeaMetaData getMetaData() {
        return base.getMetaData();
    }

    public void addContextListener(ContextListener l) {
        base.addContextListener(l);
    }

    public void removeContextListener(ContextListener l) {
        base.removeContextListener(l);
    }

    public void addEditableContextListener(EditableContextListener l) {
        if (listeners.isEmpty())
            base.addContextListener(baseListener);
        listeners.add(l);
    }

    public void removeEditableContextListener(EditableContextListener l) {
        listeners.remove(l);
        if (listeners.isEmpty())
            base.removeContextListener(baseListener);
    }

    public boolean isEditable() {
        return base.isConnected();
    }

    public boolean isCommiting() {
        return commiting;
    }

    public OmeaObject get(OmeaObjectId id, boolean mustExist) throws OmeaException {
        OmeaObject o = item(id);
        if (o == null)
            o = fetch(id);
        if (o == null && mustExist)
            throw new OmeaException("No such object: " + id.getPool() + " " + id);
        return o;
    }

    /** Sees the changes of this transaction (they are sent to the server first). */
    public QueryResult select(Query q, int maxResults) throws OmeaException {
        if (q.isAlwaysFalse())
            return QueryResult.of(new ArrayList<OmeaObject>());
        if (!dirty.isEmpty())
            safepoint();
        QueryResult r;
        synchronized (this) {
            r = call != null ? QueryResult.of(Arrays.asList((OmeaRow[]) RemoteContext.talk(call,
                new ObjectProtocol.Select(q, maxResults)))) : base.select(q, maxResults);
        }
        List<OmeaObject> found = new ArrayList<>();
        while (r.hasNext()) {
            OmeaObject o = r.next();
            Item it = item(o.getId());
            found.add(it != null ? it : o);
        }
        return QueryResult.of(found);
    }

    public OmeaObject getEditable(OmeaObjectId id) throws OmeaException {
        Item it = item(id);
        if (it != null)
            return it;
        OmeaObject o = fetch(id);
        if (o == null)
            throw new OmeaException("No such object: " + id.getPool() + " " + id);
        synchronized (this) {
            return items.computeIfAbsent(id, k -> new Item(id, ((OmeaRow) o).getValues(), true));
        }
    }

    public OmeaObject newTransitoryObject(Query where) throws OmeaException {
        OmeaObjectId id = where.getOnlyId();
        if (id == null)
            id = ((SimplePool) where.getPool()).getObjectId(base.ask(new ObjectProtocol.NewKey(where.getPool().getId())));
        Map<String, Object> values = new HashMap<>();
        if (id instanceof PairPool.Id) {
            PairPool pool = (PairPool) id.getPool();
            values.put(pool.getLeftSlot(), ((PairPool.Id) id).getLeft());
            values.put(pool.getRightSlot(), ((PairPool.Id) id).getRight());
        }
        Item it = new Item(id, values, false);
        synchronized (this) {
            items.put(id, it);
        }
        return it;
    }

    /** Sends the changes made so far into the server transaction, which stays open. */
    public void safepoint() throws OmeaException {
        try {
            synchronized (this) {
                write(false);
            }
        } catch (OmeaException e) {
            fireError(e);
            throw e;
        }
    }

    /** Stores all changes at once; the context's listeners get the TransactionNotice. */
    public void commit() throws OmeaException {
        commiting = true;
        fireStateChanged();
        try {
            TransactionNotice notice;
            synchronized (this) {
                notice = (TransactionNotice) write(true);
                closeCall();
                items.clear();
            }
            if (notice != null)
                base.committed(notice);
            for (EditableContextListener l : listeners)
                l.changesCommited(this);
        } catch (OmeaException e) {
            fireError(e);
            throw e;
        } finally {
            commiting = false;
            fireStateChanged();
        }
    }

    /** Drops all changes, also those sent by safepoints. */
    public void rollback() {
        synchronized (this) {
            drop();
        }
        for (EditableContextListener l : listeners)
            l.changesCanceled(this);
    }

    public void commitChanges() throws OmeaException {
        commit();
    }

    public void cancelChanges() {
        rollback();
    }

    /** Drops what is not committed and forgets the listeners. */
    public void dispose() {
        synchronized (this) {
            drop();
        }
        listeners.clear();
        base.removeContextListener(baseListener);
    }

    private synchronized Item item(OmeaObjectId id) {
        return items.get(id);
    }

    private OmeaObject fetch(OmeaObjectId id) throws OmeaException {
        synchronized (this) {
            if (call != null)
                return (OmeaObject) RemoteContext.talk(call, new ObjectProtocol.Get(id));
        }
        return base.get(id, false);
    }

    /** Sends the pending changes; returns the reply, or null when there was nothing to send. */
    private Object write(boolean commit) throws OmeaException {
        List<ObjectProtocol.Change> changes = new ArrayList<>();
        for (Item it : dirty) {
            if (it.permanent && !it.stored) {
                changes.add(new ObjectProtocol.Change(it.getId(), ObjectProtocol.INSERT, it.values()));
            } else if (it.permanent && !it.changed.isEmpty()) {
                Map<String, Object> values = new HashMap<>();
                for (String name : it.changed)
                    values.put(name, it.getAttribute(name));
                changes.add(new ObjectProtocol.Change(it.getId(), ObjectProtocol.UPDATE, values));
            } else if (!it.permanent && it.stored) {
                changes.add(new ObjectProtocol.Change(it.getId(), ObjectProtocol.DELETE, null));
            }
        }
        if (changes.isEmpty() && call == null) {
            dirty.clear();
            return null;
        }
        if (call == null)
            call = base.openCall();
        Object reply = RemoteContext.talk(call, new ObjectProtocol.Write(changes.toArray(new ObjectProtocol.Change[0]), commit));
        for (Item it : dirty) {
            it.stored = it.permanent;
            it.changed.clear();
        }
        dirty.clear();
        return reply;
    }

    private void drop() {
        closeCall();
        for (Item it : dirty) {
            it.permanent = it.stored;
            it.changed.clear();
        }
        dirty.clear();
        items.clear();
    }

    private void closeCall() {
        if (call != null)
            base.closeCall(call);
        call = null;
    }

    private void fireStateChanged() {
        for (EditableContextListener l : listeners)
            l.stateChanged(this);
    }

    private void fireError(OmeaException e) {
        for (EditableContextListener l : listeners)
            l.errorOccured(this, e);
    }

    /** An object being edited: a copy of its row with the changes of this transaction. */
    private final class Item extends OmeaRow {
        boolean stored;
        boolean permanent;
        final Set<String> changed = new HashSet<>();

        Item(OmeaObjectId id, Map<String, ?> values, boolean stored) {
            super(id, values);
            this.stored = stored;
            this.permanent = stored;
        }

        Map<String, Object> values() {
            return values;
        }

        public void setAttribute(String name, Object value) throws OmeaException {
            if (!getPool().isAttribute(name))
                throw new OmeaException("No attribute " + name + " in " + getPool());
            set(name, value);
        }

        public void setReference(String name, OmeaObjectId target) throws OmeaException {
            if (getPool().getReferencedPool(name) == null)
                throw new OmeaException("No reference " + name + " in " + getPool());
            set(name, target);
        }

        public void makePermanent() {
            setPermanent(true);
        }

        public void makeTransitory() {
            setPermanent(false);
        }

        public boolean isPermanent() {
            return permanent;
        }

        private void set(String name, Object value) {
            synchronized (TransactionContext.this) {
                values.put(name, value);
                changed.add(name);
                touch(this);
            }
            fireObjectChanged();
        }

        /** Also creates or deletes the rows sharing this row's key. */
        private void setPermanent(boolean p) {
            synchronized (TransactionContext.this) {
                if (permanent == p)
                    return;
                permanent = p;
                touch(this);
                for (String ref : getPool().getSameKeyReferences()) {
                    OmeaObjectId other = ((SimplePool) getPool().getReferencedPool(ref))
                        .getObjectId(((SimplePool.Id) getId()).getKey());
                    Item o = items.computeIfAbsent(other, k -> new Item(other, new HashMap<>(), stored));
                    o.permanent = p;
                    touch(o);
                    if (p) {
                        values.put(ref, other);
                        changed.add(ref);
                    }
                }
            }
            fireObjectChanged();
        }

        private void touch(Item it) {
            dirty.add(it);
            items.putIfAbsent(it.getId(), it);
        }

        private void fireObjectChanged() {
            for (EditableContextListener l : listeners)
                l.objectChanged(TransactionContext.this, getId());
        }
    }
}
