// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.models;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.gui.models.ObjectSetModel;

/** Slots over the ids of a set; functions of the object framework become OmeaToFunctionBridges. */
public class OmeaContentModel extends DefaultContentModel<OmeaObjectId> {
    private final ObjectSetModel<OmeaObjectId> base;
    private final OmeaContext context;

    public OmeaContentModel(ObjectSetModel<OmeaObjectId> base, OmeaContext context) {
        super(base.getSpace());
        this.base = base;
        this.context = context;
    }

    public void add(String slot, OmeaFunctionModel f) {
        add(slot, new OmeaToFunctionBridge(base, context, f));
    }
}
