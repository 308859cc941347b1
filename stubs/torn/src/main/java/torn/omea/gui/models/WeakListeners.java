// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.models.lists.ObjectListModel;

/**
 * Registers a listener that the source does not keep alive: the caller must hold it (e.g. in a
 * field); once it is collected, its registration goes at the next event. So a view or a model
 * made for one form does not live (and work) as long as the shared models it listens to.
 */
public final class WeakListeners {
    private WeakListeners() {
    }

    public static void add(ObjectSetModel<?> source, ObjectSetListener l) {
        source.addObjectSetListener(new Weak(l, w -> source.removeObjectSetListener(w)));
    }

    public static void add(ObjectTransferModel source, ObjectTransferListener l) {
        source.addObjectTransferListener(new Weak(l, w -> source.removeObjectTransferListener(w)));
    }

    public static void add(ObjectChangesSource source, ObjectChangesListener l) {
        source.addObjectChangesListener(new Weak(l, w -> source.removeObjectChangesListener(w)));
    }

    public static void add(ObjectListModel<?> source, ListDataListener l) {
        source.addListDataListener(new Weak(l, w -> source.removeListDataListener(w)));
    }

    public static void add(ObjectTreeModel source, ObjectTreeListener l) {
        source.addObjectTreeListener(new Weak(l, w -> source.removeObjectTreeListener(w)));
    }

    public static void add(OmeaContext source, ContextListener l) {
        source.addContextListener(new Weak(l, w -> source.removeContextListener(w)));
    }

    private static final class Weak implements ObjectSetListener, ObjectTransferListener, ObjectChangesListener,
                                               ListDataListener, ObjectTreeListener, ContextListener {
        private final WeakReference<Object> target;
        private final Consumer<Weak> remove;

        Weak(Object target, Consumer<Weak> remove) {
            this.target = new WeakReference<>(target);
            this.remove = remove;
        }

        private Object target() {
            Object t = target.get();
            if (t == null)
                remove.accept(this);
            return t;
        }

        public void contentChanged() {
            Object t = target();
            if (t != null)
                ((ObjectSetListener) t).contentChanged();
        }

        public void objectInserted(Object o) {
            Object t = target();
            if (t != null)
                ((ObjectSetListener) t).objectInserted(o);
        }

        public void objectRemoved(Object o) {
            Object t = target();
            if (t != null)
                ((ObjectSetListener) t).objectRemoved(o);
        }

        public void transferStateChanged(ObjectTransferModel model, ObjectTransferState state) {
            Object t = target();
            if (t != null)
                ((ObjectTransferListener) t).transferStateChanged(model, state);
        }

        public void transferFailed(ObjectTransferModel model, Exception e) {
            Object t = target();
            if (t != null)
                ((ObjectTransferListener) t).transferFailed(model, e);
        }

        public void objectChanged(Object o) {
            Object t = target();
            if (t != null)
                ((ObjectChangesListener) t).objectChanged(o);
        }

        public void allObjectsChanged() {
            Object t = target();
            if (t != null)
                ((ObjectChangesListener) t).allObjectsChanged();
        }

        public void intervalAdded(ListDataEvent e) {
            Object t = target();
            if (t != null)
                ((ListDataListener) t).intervalAdded(e);
        }

        public void intervalRemoved(ListDataEvent e) {
            Object t = target();
            if (t != null)
                ((ListDataListener) t).intervalRemoved(e);
        }

        public void contentsChanged(ListDataEvent e) {
            Object t = target();
            if (t != null)
                ((ListDataListener) t).contentsChanged(e);
        }

        public void treeStructureChanged(Object node) {
            Object t = target();
            if (t != null)
                ((ObjectTreeListener) t).treeStructureChanged(node);
        }

        public void childrenInserted(Object parent, int[] indices, Object[] children) {
            Object t = target();
            if (t != null)
                ((ObjectTreeListener) t).childrenInserted(parent, indices, children);
        }

        public void childrenRemoved(Object parent, int[] indices, Object[] children) {
            Object t = target();
            if (t != null)
                ((ObjectTreeListener) t).childrenRemoved(parent, indices, children);
        }

        public void nodeChanged(Object node) {
            Object t = target();
            if (t != null)
                ((ObjectTreeListener) t).nodeChanged(node);
        }

        public void transactionCommited(TransactionNotice notice) {
            Object t = target();
            if (t != null)
                ((ContextListener) t).transactionCommited(notice);
        }

        public void contextOpened() {
            Object t = target();
            if (t != null)
                ((ContextListener) t).contextOpened();
        }

        public void contextClosed() {
            Object t = target();
            if (t != null)
                ((ContextListener) t).contextClosed();
        }
    }
}
