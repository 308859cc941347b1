// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Listeners, each registered with a type (or none). Iteration and dispatch work on a copy, so
 * listeners may be added or removed meanwhile.
 */
public class ListenerList {
    /** Hands one event to one listener. */
    public interface EventDispatcher {
        void dispatchEvent(EventListener l, EventObject e);
    }

    private final boolean weak;
    private final List<Object[]> entries = new ArrayList<>(); // {listener or its WeakReference, type}

    public ListenerList() {
        this(false);
    }

    /** @param weak hold the listeners through weak references */
    public ListenerList(boolean weak) {
        this.weak = weak;
    }

    public void add(Object l) {
        add(l, null);
    }

    public void remove(Object l) {
        remove(l, null);
    }

    public synchronized void add(Object l, Class type) {
        entries.add(new Object[] {weak ? new WeakReference<>(l) : l, type});
    }

    public synchronized void remove(Object l, Class type) {
        for (Iterator<Object[]> i = entries.iterator(); i.hasNext(); ) {
            Object[] e = i.next();
            if (listener(e) == l && Objects.equals(e[1], type)) {
                i.remove();
                return;
            }
        }
    }

    /** All listeners, whatever their type. */
    public Iterator iterator() {
        return listeners(null, false).iterator();
    }

    /** Hands e to every listener registered with type, through d. */
    public void dispatchEvent(EventDispatcher d, Class type, EventObject e) {
        for (Object l : listeners(type, true))
            d.dispatchEvent((EventListener) l, e);
    }

    private synchronized List<Object> listeners(Class type, boolean typed) {
        List<Object> result = new ArrayList<>();
        for (Iterator<Object[]> i = entries.iterator(); i.hasNext(); ) {
            Object[] e = i.next();
            Object l = listener(e);
            if (l == null)
                i.remove();
            else if (!typed || Objects.equals(e[1], type))
                result.add(l);
        }
        return result;
    }

    private Object listener(Object[] e) {
        return weak ? ((WeakReference<?>) e[0]).get() : e[0];
    }
}
