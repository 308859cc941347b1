// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.models.OmeaToFunctionBridge;
import torn.omea.gui.models.ObjectFunctionModel;

/** Makes functions over the ids of a set from functions of the object framework. */
public class OmeaToObjectFunctionConverter {
    private final OmeaObjectSetModel set;
    private final OmeaContext context;

    public OmeaToObjectFunctionConverter(OmeaObjectSetModel set, OmeaContext context) {
        this.set = set;
        this.context = context;
    }

    /** An OmeaToFunctionBridge of f. */
    public ObjectFunctionModel convert(OmeaFunctionModel f) {
        return new OmeaToFunctionBridge(set, context, f);
    }

    public ObjectFunctionModel attribute(String attributeName) {
        return convert(OmeaFunctions.attribute(set.getPool(), attributeName));
    }

    public ObjectFunctionModel reference(String referenceName) {
        return convert(OmeaFunctions.reference(set.getPool(), referenceName));
    }
}
