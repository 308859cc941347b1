// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

/** A read view of the objects of one data service. */
public interface OmeaContext {
    /** @throws OmeaException also when the object does not exist */
    default OmeaObject get(OmeaObjectId id) throws OmeaException {
        return get(id, true);
    }

    /** @param mustExist false gives null for a missing object instead of an error */
    OmeaObject get(OmeaObjectId id, boolean mustExist) throws OmeaException;

    default QueryResult select(Query q) throws OmeaException {
        return select(q, 0);
    }

    /** @param maxResults at most this many objects; 0 for all */
    QueryResult select(Query q, int maxResults) throws OmeaException;

    void addContextListener(ContextListener l);

    void removeContextListener(ContextListener l);

    OmeaMetaData getMetaData();
}
