// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

/** One object (row) of a pool: attributes and references to other objects. */
public interface OmeaObject {
    OmeaObjectId getId();

    OmeaPool getPool();

    /** @return the value, or null when unset or when the pool has no such attribute */
    Object getAttribute(String name);

    /** @return the referenced id, or null */
    OmeaObjectId getReference(String name);

    void setAttribute(String name, Object value) throws OmeaException;

    void setReference(String name, OmeaObjectId target) throws OmeaException;

    /** Makes the object be stored by the next commit. */
    void makePermanent() throws OmeaException;

    /** Makes the object not stored any more: a stored object is deleted by the next commit. */
    void makeTransitory() throws OmeaException;

    boolean isPermanent();
}
