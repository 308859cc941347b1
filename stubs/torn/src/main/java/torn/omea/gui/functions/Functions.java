// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.functions;

import java.text.Format;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.models.FixedFunction;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.TemporaryUnavailableException;

/** Function factories. */
public final class Functions {
    private Functions() {
    }

    public static OmeaToObjectFunctionConverter converter(OmeaObjectSetModel set, OmeaContext context) {
        return new OmeaToObjectFunctionConverter(set, context);
    }

    public static ObjectFunctionModel fixed(Object value) {
        return new FixedFunction(value);
    }

    /** f's values as text by format (null stays null); changes are f's. */
    public static ObjectFunctionModel format(ObjectFunctionModel f, Format format) {
        return new ObjectFunctionModel() {
            public Object getResult(Object object) throws TemporaryUnavailableException {
                Object v = f.getResult(object);
                return v == null ? null : format.format(v);
            }

            public void addObjectChangesListener(ObjectChangesListener l) {
                f.addObjectChangesListener(l);
            }

            public void removeObjectChangesListener(ObjectChangesListener l) {
                f.removeObjectChangesListener(l);
            }
        };
    }
}
