// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A collection that holds its elements through weak references, kept in the given backing
 * collection; collected elements drop out. Iteration works on a copy.
 */
public class WeakCollection extends AbstractCollection {
    private final Collection<WeakReference<Object>> backing;

    public WeakCollection(Collection backing) {
        this.backing = backing;
    }

    public synchronized boolean add(Object o) {
        return backing.add(new WeakReference<>(o));
    }

    public synchronized boolean remove(Object o) {
        for (Iterator<WeakReference<Object>> i = backing.iterator(); i.hasNext(); ) {
            if (o.equals(i.next().get())) {
                i.remove();
                return true;
            }
        }
        return false;
    }

    public Iterator iterator() {
        return elements().iterator();
    }

    public int size() {
        return elements().size();
    }

    private synchronized List<Object> elements() {
        List<Object> result = new ArrayList<>();
        for (Iterator<WeakReference<Object>> i = backing.iterator(); i.hasNext(); ) {
            Object o = i.next().get();
            if (o == null)
                i.remove();
            else
                result.add(o);
        }
        return result;
    }
}
