// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.models.OmeaToFunctionBridge;

/** The objects that a reference of the objects of source points at; a set of the referenced pool. */
public class AccessedSetModel2 extends AccessedSetModel<OmeaObjectId> implements OmeaObjectSetModel {
    private final OmeaObjectSetModel source;
    private final OmeaPool pool;

    public AccessedSetModel2(OmeaObjectSetModel source, String referenceSlot) {
        super(source, new OmeaToFunctionBridge(source, source.getContext(),
                                               OmeaFunctions.reference(source.getPool(), referenceSlot)),
              Spaces.omeaPool(source.getPool().getReferencedPool(referenceSlot)));
        this.source = source;
        this.pool = source.getPool().getReferencedPool(referenceSlot);
    }

    public OmeaPool getPool() {
        return pool;
    }

    public OmeaContext getContext() {
        return source.getContext();
    }
}
