// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.functions;

import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Space;
import torn.omea.gui.models.TemporaryUnavailableException;

/** A function written by hand; it tells changes only through the fire methods it inherits. */
public abstract class UIFunction<O, V> extends ObjectChangesSupport implements ObjectFunctionModel<O, V> {
    /** @param inputSpace the objects it takes, @param outputSpace the kind of its values */
    public UIFunction(Space inputSpace, Space outputSpace) {
    }

    public abstract V getResult(O object) throws TemporaryUnavailableException;
}
