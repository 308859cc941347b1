// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the models that load in the background. Its state is its own joined with that of the
 * models it depends on: WAITING if any waits, else FAILED if any failed, else READY. State changes
 * and failures are told on the event thread.
 */
public abstract class AbstractTransferModel implements ObjectTransferModel {
    private static final ExecutorService background = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "object models loader");
        t.setDaemon(true);
        return t;
    });

    private final Listeners<ObjectTransferListener> transferListeners = new Listeners<>();
    private final List<ObjectTransferModel> parts = new ArrayList<>();
    private ObjectTransferState own = ObjectTransferState.READY;
    private ObjectTransferState state = ObjectTransferState.READY;
    private final Set<Object> followed = new HashSet<>();
    private boolean scheduled;
    private final ObjectSetListener onSet = new ObjectSetListener() {
        public void contentChanged() {
            recompute();
        }

        public void objectInserted(Object o) {
            recompute();
        }

        public void objectRemoved(Object o) {
            recompute();
        }
    };
    private final ObjectChangesListener onChange = new ObjectChangesListener() {
        public void objectChanged(Object o) {
            schedule();
        }

        public void allObjectsChanged() {
            schedule();
        }
    };
    private final ObjectTransferListener partListener = new ObjectTransferListener() {
        public void transferStateChanged(ObjectTransferModel model, ObjectTransferState s) {
            update();
        }

        public void transferFailed(ObjectTransferModel model, Exception e) {
            fireTransferFailed(e);
        }
    };

    public ObjectTransferState getObjectTransferState() {
        return state;
    }

    public void addObjectTransferListener(ObjectTransferListener l) {
        transferListeners.add(l);
    }

    public void removeObjectTransferListener(ObjectTransferListener l) {
        transferListeners.remove(l);
    }

    /** Joins the state of part, when it is a transfer model, into this one's (weakly: see WeakListeners). */
    protected void dependOn(Object part) {
        if (!(part instanceof ObjectTransferModel) || part == this || parts.contains(part))
            return;
        parts.add((ObjectTransferModel) part);
        WeakListeners.add((ObjectTransferModel) part, partListener);
        update();
    }

    /**
     * Follows a set (recompute at once when it changes) or the values of a function (recompute on
     * the next event-loop turn, WAITING meanwhile), and joins its state.
     */
    protected void follow(Object source) {
        if (source == null || !followed.add(source))
            return;
        if (source instanceof ObjectSetModel)
            WeakListeners.add((ObjectSetModel<?>) source, onSet);
        else if (source instanceof ObjectChangesSource)
            WeakListeners.add((ObjectChangesSource) source, onChange);
        dependOn(source);
    }

    /** Computes the model again from what it follows. */
    protected void recompute() {
    }

    private void schedule() {
        if (scheduled)
            return;
        scheduled = true;
        setOwnState(ObjectTransferState.WAITING);
        EventQueue.invokeLater(() -> {
            scheduled = false;
            recompute();
            setOwnState(ObjectTransferState.READY);
        });
    }

    protected void setOwnState(ObjectTransferState s) {
        own = s;
        update();
    }

    protected void fireTransferFailed(Exception e) {
        transferListeners.fire(l -> l.transferFailed(this, e));
    }

    private void update() {
        ObjectTransferState s = own;
        for (ObjectTransferModel m : parts)
            s = join(s, m.getObjectTransferState());
        if (s != state) {
            state = s;
            transferListeners.fire(l -> l.transferStateChanged(this, state));
        }
    }

    private static ObjectTransferState join(ObjectTransferState a, ObjectTransferState b) {
        if (a == ObjectTransferState.WAITING || b == ObjectTransferState.WAITING)
            return ObjectTransferState.WAITING;
        return a == ObjectTransferState.FAILED ? a : b;
    }

    /** Runs r on a loader thread. */
    protected static void inBackground(Runnable r) {
        background.execute(r);
    }
}
