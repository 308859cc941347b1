// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core.std;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaRow;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.net.Call;
import torn.omea.net.Client;
import torn.omea.net.NotificationConsumer;

/**
 * The context of one object service (ObjectProtocol) reached through a client. It keeps the rows
 * it has read until a commit notice names them; commit notices the server pushes for the service
 * reach the listeners.
 */
public class RemoteContext implements OmeaContext {
    private final OmeaMetaData metaData;
    private final String service;
    private final List<ContextListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<OmeaObjectId, OmeaRow> rows = new HashMap<>();
    private volatile Client client;

    private final NotificationConsumer notices = new NotificationConsumer() {
        public void subscriptionStarted() {
        }

        public void subscriptionStoped() {
        }

        public void consumeNotification(Object n) {
            if (n instanceof TransactionNotice)
                committed((TransactionNotice) n);
        }
    };

    public RemoteContext(OmeaMetaData metaData, String service) {
        this.metaData = metaData;
        this.service = service;
    }

    /** Opens the context over client (closing it first if it is open) and tells the listeners. */
    public void connect(Client client) {
        disconnect();
        this.client = client;
        client.setReaderForService(service, notices);
        for (ContextListener l : listeners)
            l.contextOpened();
    }

    /** Closes the context if it is open and tells the listeners. */
    public void disconnect() {
        Client c = client;
        if (c == null)
            return;
        client = null;
        c.setReaderForService(service, null);
        synchronized (rows) {
            rows.clear();
        }
        for (ContextListener l : listeners)
            l.contextClosed();
    }

    public boolean isConnected() {
        return client != null;
    }

    public OmeaMetaData getMetaData() {
        return metaData;
    }

    public void addContextListener(ContextListener l) {
        listeners.add(l);
    }

    public void removeContextListener(ContextListener l) {
        listeners.remove(l);
    }

    public OmeaObject get(OmeaObjectId id, boolean mustExist) throws OmeaException {
        OmeaRow row;
        synchronized (rows) {
            row = rows.get(id);
        }
        if (row == null) {
            row = (OmeaRow) ask(new ObjectProtocol.Get(id));
            if (row != null)
                remember(Arrays.asList(row));
        }
        if (row == null && mustExist)
            throw new OmeaException("No such object: " + id.getPool() + " " + id);
        return row;
    }

    public QueryResult select(Query q, int maxResults) throws OmeaException {
        if (q.isAlwaysFalse())
            return QueryResult.of(new ArrayList<OmeaObject>());
        List<OmeaRow> found = Arrays.asList((OmeaRow[]) ask(new ObjectProtocol.Select(q, maxResults)));
        remember(found);
        return QueryResult.of(found);
    }

    /** Asks request on a Call of its own; a Throwable reply is thrown. */
    public Object ask(Object request) throws OmeaException {
        Client c = client;
        if (c == null)
            throw OmeaErrors.contextNotConnected();
        Call call = c.newCall(service);
        try {
            return talk(call, request);
        } finally {
            c.finishCall(call);
        }
    }

    /** A Call (a transaction) with the service. */
    public Call openCall() throws OmeaException {
        Client c = client;
        if (c == null)
            throw OmeaErrors.contextNotConnected();
        return c.newCall(service);
    }

    public void closeCall(Call call) {
        Client c = client;
        if (c != null)
            c.finishCall(call);
    }

    /** Says request on call and returns the reply; a Throwable reply is thrown. */
    public static Object talk(Call call, Object request) throws OmeaException {
        call.say(request);
        Object reply = call.listenTo();
        if (reply instanceof Throwable)
            throw OmeaErrors.of((Throwable) reply);
        return reply;
    }

    /** Forgets the rows notice names and tells the listeners (for commits of this client too). */
    public void committed(TransactionNotice notice) {
        synchronized (rows) {
            rows.keySet().removeAll(notice.getChangedObjects());
            rows.keySet().removeAll(notice.getDeletedObjects());
        }
        for (ContextListener l : listeners)
            l.transactionCommited(notice);
    }

    private void remember(List<OmeaRow> found) {
        synchronized (rows) {
            for (OmeaRow r : found)
                rows.put(r.getId(), r);
        }
    }
}
