// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.gui.models.Space;

/** The ids of one pool. */
public class OmeaPoolSpace implements Space {
    private final OmeaPool pool;

    public OmeaPoolSpace(OmeaPool pool) {
        this.pool = pool;
    }

    public OmeaPool getPool() {
        return pool;
    }

    public boolean contains(Object o) {
        return o instanceof OmeaObjectId && pool.equals(((OmeaObjectId) o).getPool());
    }
}
