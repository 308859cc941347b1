// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.models.OmeaObjectSetModel;

/** A set of ids of one pool filled by hand (see OmeaModels.setContent). */
public class StaticOmeaSetModel extends StaticSetModel<OmeaObjectId> implements OmeaObjectSetModel {
    private final OmeaContext context;
    private final OmeaPool pool;

    public StaticOmeaSetModel(OmeaContext context, String poolId) {
        this(context, context.getMetaData().getPool(poolId));
    }

    private StaticOmeaSetModel(OmeaContext context, OmeaPool pool) {
        super(Spaces.omeaPool(pool));
        this.context = context;
        this.pool = pool;
    }

    public OmeaPool getPool() {
        return pool;
    }

    public OmeaContext getContext() {
        return context;
    }
}
