// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionNotice;

/**
 * The ids a query selects, following the server. It loads in the background (select on the
 * context; WAITING meanwhile, then contentChanged and READY, or FAILED and transferFailed) when
 * built, on setFilter, setEmptyFilter, refresh and when the context is opened. A commit notice that
 * names an id of its pool drops the deleted ids, tells contentChanged at once and reloads without
 * going WAITING, so created, changed and deleted objects show in every view. A load that a newer
 * one overtook is dropped. Events come on the event thread; change it there too.
 */
public class SimpleSetModel extends AbstractSetModel<OmeaObjectId> implements OmeaObjectSetModel {
    private final OmeaContext context;
    private final OmeaPool pool;
    private Query query;
    private int generation;
    private final ContextListener contextListener = new ContextListener() {
        public void transactionCommited(TransactionNotice notice) {
            // at once when committed on the event thread, so a load in flight is overtaken before
            // the committer selects what it created
            if (EventQueue.isDispatchThread())
                commited(notice);
            else
                EventQueue.invokeLater(() -> commited(notice));
        }

        public void contextOpened() {
            EventQueue.invokeLater(() -> load(true));
        }

        public void contextClosed() {
        }
    };

    public SimpleSetModel(OmeaContext context, Query query) {
        super(Spaces.omeaPool(query.getPool()));
        this.context = context;
        this.pool = query.getPool();
        this.query = query;
        WeakListeners.add(context, contextListener);
        load(true);
    }

    public OmeaPool getPool() {
        return pool;
    }

    public OmeaContext getContext() {
        return context;
    }

    public void setFilter(Query query) {
        this.query = query;
        load(true);
    }

    public void setEmptyFilter() {
        setFilter(Queries.none(pool));
    }

    public void refresh() {
        load(true);
    }

    private void commited(TransactionNotice notice) {
        List<Object> ids = new ArrayList<>(notice.getChangedObjects());
        ids.addAll(notice.getDeletedObjects());
        if (ids.stream().noneMatch(id -> pool.equals(((OmeaObjectId) id).getPool())))
            return;
        Collection<OmeaObjectId> left = getObjects();
        left.removeAll(notice.getDeletedObjects());
        setContent(left, true);
        load(false);
    }

    /** @param visible go WAITING meanwhile and tell contentChanged even when nothing changed */
    private void load(boolean visible) {
        int run = ++generation;
        Query q = query;
        if (q.isAlwaysFalse()) {
            setContent(new ArrayList<>(), visible);
            setOwnState(ObjectTransferState.READY);
            return;
        }
        if (visible)
            setOwnState(ObjectTransferState.WAITING);
        inBackground(() -> {
            try {
                List<OmeaObjectId> ids = new ArrayList<>();
                for (QueryResult r = context.select(q); r.hasNext(); )
                    ids.add(r.next().getId());
                EventQueue.invokeLater(() -> {
                    if (run == generation) {
                        setContent(ids, visible);
                        setOwnState(ObjectTransferState.READY);
                    }
                });
            } catch (OmeaException | RuntimeException e) {
                EventQueue.invokeLater(() -> {
                    if (run == generation) {
                        setOwnState(ObjectTransferState.FAILED);
                        fireTransferFailed(e);
                    }
                });
            }
        });
    }
}
