// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.functions;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.RowSource;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaIdFunction;

/**
 * The values of value along a chain of objects, from the top one down, joined with '.': the
 * chain starts at start's object and goes up by step (e.g. "parent") until null.
 */
public class PathFunction implements OmeaFunctionModel {
    private final OmeaIdFunction start;
    private final OmeaFunctionModel step;
    private final OmeaFunctionModel value;

    public PathFunction(OmeaIdFunction start, OmeaFunctionModel step, OmeaFunctionModel value) {
        this.start = start;
        this.step = step;
        this.value = value;
    }

    public Object evaluate(OmeaObjectId id, RowSource rows) throws OmeaException {
        LinkedList<String> parts = new LinkedList<>();
        Set<Object> seen = new HashSet<>();
        for (Object o = start.evaluate(id, rows); o != null && seen.add(o); o = step.evaluate((OmeaObjectId) o, rows))
            parts.addFirst(Objects.toString(value.evaluate((OmeaObjectId) o, rows), ""));
        return String.join(".", parts);
    }

    public void updateResult(OmeaContext ctx, OmeaObjectId id, Object value) throws OmeaException {
        throw new OmeaException("A path can't be changed");
    }

    public OmeaPool getArgumentPool() {
        return start.getArgumentPool();
    }

    public Class getResultClass() {
        return String.class;
    }
}
