// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.transaction;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import torn.omea.framework.core.OmeaObjectId;

/** What one commit did: the ids it created or changed, and the ids it deleted. */
public class TransactionNotice implements Serializable {
    private final Collection<OmeaObjectId> changed;
    private final Collection<OmeaObjectId> deleted;

    public TransactionNotice(Collection<? extends OmeaObjectId> changed, Collection<? extends OmeaObjectId> deleted) {
        this.changed = Collections.unmodifiableSet(new LinkedHashSet<>(changed));
        this.deleted = Collections.unmodifiableSet(new LinkedHashSet<>(deleted));
    }

    /** Created and changed ids. */
    public Collection getChangedObjects() {
        return changed;
    }

    public Collection getDeletedObjects() {
        return deleted;
    }
}
