// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core;

import java.io.Serializable;

import torn.omea.framework.errors.OmeaException;

/** A condition on the objects of one pool; evaluated where the rows are (see Queries). */
public abstract class Query implements Serializable {
    public abstract OmeaPool getPool();

    /** Whether o (an object of the pool) meets the condition; other objects are read from rows. */
    public abstract boolean matches(OmeaObject o, RowSource rows) throws OmeaException;

    public boolean isAlwaysTrue() {
        return false;
    }

    public boolean isAlwaysFalse() {
        return false;
    }

    /** @return the one id this query accepts (Queries.is), else null */
    public OmeaObjectId getOnlyId() {
        return null;
    }
}
