// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

/** A function whose values are object ids of one pool. */
public interface OmeaIdFunction extends OmeaFunctionModel {
    OmeaPool getResultPool();

    default Class getResultClass() {
        return OmeaObjectId.class;
    }
}
