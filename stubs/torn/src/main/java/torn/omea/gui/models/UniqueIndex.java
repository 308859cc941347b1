// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The object of a set for a value of a function, over the values loaded so far: never waits, gives
 * null for an unknown value. Use on the event thread.
 */
public class UniqueIndex<O, V> {
    private final ObjectSetModel<O> set;
    private final ObjectFunctionModel function;
    private final Map<Object, O> index = new HashMap<>();
    private final Set<Object> followed = new HashSet<>();
    private boolean stale = true;

    private final ObjectChangesListener onChange = new ObjectChangesListener() {
        public void objectChanged(Object o) {
            stale = true;
        }

        public void allObjectsChanged() {
            stale = true;
        }
    };

    private final ObjectSetListener onSet = new ObjectSetListener() {
        public void contentChanged() {
            stale = true;
        }

        public void objectInserted(Object o) {
            stale = true;
        }

        public void objectRemoved(Object o) {
            stale = true;
        }
    };

    public UniqueIndex(ObjectSetModel<O> set, ObjectFunctionModel function) {
        this.set = set;
        this.function = function;
        WeakListeners.add(set, onSet);
        follow(function);
    }

    public O getObjectForValue(V value) {
        if (stale) {
            stale = false;
            index.clear();
            for (O o : set.getObjects()) {
                try {
                    index.put(function.getResult(o), o);
                } catch (TemporaryUnavailableException e) {
                    follow(e.getSource());
                }
            }
        }
        return index.get(value);
    }

    private void follow(ObjectChangesSource source) {
        if (source != null && followed.add(source))
            WeakListeners.add(source, onChange);
    }
}
