// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaObjectId;

/** Told of every object a function reads, so its user can follow changes to them. */
public interface AccessionTracer {
    void objectAccessed(OmeaObjectId id);
}
