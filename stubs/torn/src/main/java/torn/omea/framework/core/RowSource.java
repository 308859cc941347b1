// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

/**
 * Where functions and queries read the objects they follow: a context on the client, the stored
 * rows on the server.
 */
public interface RowSource {
    /** @return the object, or null when missing */
    OmeaObject getObject(OmeaObjectId id) throws OmeaException;
}
