// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.RowSource;
import torn.omea.framework.errors.OmeaException;

/** A value computed for an object id, read from a context (and written back where it can be). */
public interface OmeaFunctionModel {
    /**
     * The value for id in ctx; every object read on the way is told to tracer (may be null).
     * By default: evaluate over the objects of ctx.
     */
    default Object getResult(OmeaContext ctx, OmeaObjectId id, AccessionTracer tracer) throws OmeaException {
        return evaluate(id, other -> {
            if (tracer != null)
                tracer.objectAccessed(other);
            return ctx.get(other, false);
        });
    }

    default Object getResult(OmeaContext ctx, OmeaObjectId id) throws OmeaException {
        return getResult(ctx, id, null);
    }

    /** Writes value for id through ctx, which must be an EditableContext. */
    void updateResult(OmeaContext ctx, OmeaObjectId id, Object value) throws OmeaException;

    /** The value for id, reading objects from rows: how queries evaluate it on either end. */
    default Object evaluate(OmeaObjectId id, RowSource rows) throws OmeaException {
        throw new OmeaException("Not evaluable over rows: " + this);
    }

    /** The pool of the ids this function takes, or null for any. */
    default OmeaPool getArgumentPool() {
        return null;
    }

    default Class getResultClass() {
        return Object.class;
    }
}
