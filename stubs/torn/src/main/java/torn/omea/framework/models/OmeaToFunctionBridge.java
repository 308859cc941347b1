// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.models;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.AccessionTracer;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.models.AbstractTransferModel;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTransferState;
import torn.omea.gui.models.TemporaryUnavailableException;
import torn.omea.gui.models.WeakListeners;

/**
 * A function of the object framework evaluated for ids, as an ObjectFunctionModel. A value not
 * yet known throws TemporaryUnavailableException and is evaluated on a loader thread (WAITING
 * meanwhile), together with the others asked for meanwhile; when values arrive it tells
 * objectChanged (allObjectsChanged for many). A commit notice naming an object a value was read
 * from has that value evaluated again (the old one is given meanwhile); opening the context drops
 * all values. A value that can't be evaluated is null. Use on the event thread.
 */
public class OmeaToFunctionBridge extends AbstractTransferModel implements ObjectFunctionModel<OmeaObjectId, Object> {
    private final OmeaContext context;
    private final OmeaFunctionModel function;
    private final ObjectChangesSupport changes = new ObjectChangesSupport();
    private final Map<Object, Object> values = new HashMap<>();
    private final Map<Object, Set<Object>> read = new HashMap<>();
    private final Set<Object> queued = new LinkedHashSet<>();
    private boolean running;
    private final ContextListener contextListener = new ContextListener() {
        public void transactionCommited(TransactionNotice notice) {
            EventQueue.invokeLater(() -> commited(notice));
        }

        public void contextOpened() {
            EventQueue.invokeLater(() -> {
                values.clear();
                read.clear();
                changes.fireAllObjectsChanged();
            });
        }

        public void contextClosed() {
        }
    };

    public OmeaToFunctionBridge(ObjectSetModel objects, OmeaContext context, OmeaFunctionModel function) {
        this(objects, context, function, false);
    }

    /** @param objects the ids it is used for, @param flag unused here */
    public OmeaToFunctionBridge(ObjectSetModel objects, OmeaContext context, OmeaFunctionModel function, boolean flag) {
        this.context = context;
        this.function = function;
        WeakListeners.add(context, contextListener);
    }

    public Object getResult(OmeaObjectId id) throws TemporaryUnavailableException {
        if (values.containsKey(id))
            return values.get(id);
        ask(id);
        throw new TemporaryUnavailableException(this);
    }

    public void addObjectChangesListener(ObjectChangesListener l) {
        changes.addObjectChangesListener(l);
    }

    public void removeObjectChangesListener(ObjectChangesListener l) {
        changes.removeObjectChangesListener(l);
    }

    private void commited(TransactionNotice notice) {
        Set<Object> hit = new HashSet<>(notice.getChangedObjects());
        hit.addAll(notice.getDeletedObjects());
        for (Object id : notice.getDeletedObjects()) {
            values.remove(id);
            read.remove(id);
        }
        for (Map.Entry<Object, Set<Object>> e : read.entrySet())
            if (!Collections.disjoint(e.getValue(), hit))
                ask(e.getKey());
    }

    private void ask(Object id) {
        if (queued.add(id) && !running)
            evaluate();
    }

    private void evaluate() {
        List<Object> batch = new ArrayList<>(queued);
        queued.clear();
        running = true;
        setOwnState(ObjectTransferState.WAITING);
        inBackground(() -> {
            Map<Object, Object> got = new HashMap<>();
            Map<Object, Set<Object>> gotRead = new HashMap<>();
            for (Object id : batch) {
                Set<Object> ids = new HashSet<>();
                ids.add(id);
                try {
                    got.put(id, function.getResult(context, (OmeaObjectId) id, new AccessionTracer() {
                        public void objectAccessed(OmeaObjectId other) {
                            ids.add(other);
                        }
                    }));
                } catch (OmeaException | RuntimeException e) {
                    got.put(id, null);
                }
                gotRead.put(id, ids);
            }
            EventQueue.invokeLater(() -> done(got, gotRead));
        });
    }

    private void done(Map<Object, Object> got, Map<Object, Set<Object>> gotRead) {
        running = false;
        List<Object> changed = new ArrayList<>();
        for (Map.Entry<Object, Object> e : got.entrySet()) {
            if (!values.containsKey(e.getKey()) || !Objects.equals(values.get(e.getKey()), e.getValue()))
                changed.add(e.getKey());
            values.put(e.getKey(), e.getValue());
        }
        read.putAll(gotRead);
        if (changed.size() > 10)
            changes.fireAllObjectsChanged();
        else
            for (Object id : changed)
                changes.fireObjectChanged(id);
        if (queued.isEmpty())
            setOwnState(ObjectTransferState.READY);
        else
            evaluate();
    }
}
