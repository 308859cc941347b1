// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core;

import java.util.Collection;
import java.util.Iterator;

/** The objects a select found. */
public interface QueryResult {
    boolean hasNext();

    OmeaObject next();

    static QueryResult of(Collection<? extends OmeaObject> objects) {
        Iterator<? extends OmeaObject> i = objects.iterator();
        return new QueryResult() {
            public boolean hasNext() {
                return i.hasNext();
            }

            public OmeaObject next() {
                return i.next();
            }
        };
    }
}
