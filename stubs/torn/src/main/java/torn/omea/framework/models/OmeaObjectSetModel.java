// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.models;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.gui.models.ObjectSetModel;

/** A set model of ids of one pool, read from a context (e.g. torn.omea.gui.models.SimpleSetModel). */
public interface OmeaObjectSetModel extends ObjectSetModel<OmeaObjectId> {
    OmeaPool getPool();

    OmeaContext getContext();
}
