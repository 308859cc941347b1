// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core;

import java.io.Serializable;

/** Identity of an object: equal ids (by pool and key) name the same object anywhere. */
public interface OmeaObjectId extends Serializable {
    OmeaPool getPool();
}
