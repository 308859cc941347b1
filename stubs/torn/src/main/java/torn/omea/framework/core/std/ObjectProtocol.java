// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core.std;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;

/**
 * The requests of the object services (said on a Call to the service, one reply each). A reply
 * that is a Throwable is an error. One Call is one transaction: the writes it carries are seen by
 * its later requests only, until a commit; closing the Call drops what is not committed.
 */
public final class ObjectProtocol {
    public static final int INSERT = 0, UPDATE = 1, DELETE = 2;

    private ObjectProtocol() {
    }

    /** Reply: the OmeaRow, or null when there is no such object. */
    public static final class Get implements Serializable {
        public final OmeaObjectId id;

        public Get(OmeaObjectId id) {
            this.id = id;
        }
    }

    /** Reply: OmeaRow[] of the objects of query's pool that match it; at most max when max > 0. */
    public static final class Select implements Serializable {
        public final Query query;
        public final int max;

        public Select(Query query, int max) {
            this.query = query;
            this.max = max;
        }
    }

    /** Reply: a Long key of the pool never handed out before (nor used by a stored row). */
    public static final class NewKey implements Serializable {
        public final String pool;

        public NewKey(String pool) {
            this.pool = pool;
        }
    }

    /**
     * Applies changes in order. Reply: CallParts.CONFIRMATION; for a commit, the TransactionNotice
     * of the whole transaction, which the server also pushes to the other clients of the service.
     */
    public static final class Write implements Serializable {
        public final Change[] changes;
        public final boolean commit;

        public Write(Change[] changes, boolean commit) {
            this.changes = changes;
            this.commit = commit;
        }
    }

    /**
     * INSERT stores a row with values (replacing one with the same id); UPDATE sets the values
     * given; DELETE removes the row (values null).
     */
    public static final class Change implements Serializable {
        public final OmeaObjectId id;
        public final int kind;
        public final HashMap<String, Object> values;

        public Change(OmeaObjectId id, int kind, Map<String, ?> values) {
            this.id = id;
            this.kind = kind;
            this.values = values == null ? null : new HashMap<>(values);
        }
    }
}
