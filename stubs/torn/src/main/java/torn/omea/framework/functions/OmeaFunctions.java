// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.functions;

import java.io.Serializable;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.RowSource;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

/** The functions over objects; all of them are Serializable and evaluable over rows. */
public final class OmeaFunctions {
    private OmeaFunctions() {
    }

    public static OmeaFunctionModel attribute(OmeaPool pool, String attr) {
        return new Attribute(self(pool), attr);
    }

    /** The attribute of the object that base gives. */
    public static OmeaFunctionModel attribute(String attr, OmeaIdFunction base) {
        return new Attribute(base, attr);
    }

    /** @param refPath reference names joined with '.', e.g. "type.parent" */
    public static Reference path(OmeaPool pool, String refPath) {
        Reference r = self(pool);
        for (String ref : refPath.split("\\."))
            r = new Ref(r, ref);
        return r;
    }

    public static Reference reference(OmeaPool pool, String ref) {
        return new Ref(self(pool), ref);
    }

    /** The reference of the object that base gives. */
    public static Reference reference(String ref, OmeaIdFunction base) {
        return new Ref(base, ref);
    }

    /** The id itself. */
    public static Reference self(OmeaPool pool) {
        return new Self(pool);
    }

    /** The key of the id (a Long for a SimplePool). */
    public static OmeaFunctionModel key(OmeaPool pool) {
        return new Constant(pool, null);
    }

    public static OmeaFunctionModel fixed(Object value) {
        return new Constant(null, value);
    }

    /** An attribute reached through references, e.g. "version.name"; null where a reference is. */
    public static OmeaFunctionModel pathToAttribute(OmeaPool pool, String dottedPath) {
        int dot = dottedPath.lastIndexOf('.');
        return dot < 0 ? attribute(pool, dottedPath)
            : new Attribute(path(pool, dottedPath.substring(0, dot)), dottedPath.substring(dot + 1));
    }

    private static final class Self implements Reference, Serializable {
        private final OmeaPool pool;

        Self(OmeaPool pool) {
            this.pool = pool;
        }

        public Object evaluate(OmeaObjectId id, RowSource rows) {
            return id;
        }

        public void updateResult(OmeaContext ctx, OmeaObjectId id, Object value) throws OmeaException {
            throw new OmeaException("An id can't be changed");
        }

        public OmeaPool getArgumentPool() {
            return pool;
        }

        public OmeaPool getResultPool() {
            return pool;
        }
    }

    /** A reference of the object that base gives. */
    private static final class Ref implements Reference, Serializable {
        private final OmeaIdFunction base;
        private final String name;

        Ref(OmeaIdFunction base, String name) {
            this.base = base;
            this.name = name;
        }

        public Object evaluate(OmeaObjectId id, RowSource rows) throws OmeaException {
            OmeaObject o = object(base, id, rows);
            return o == null ? null : o.getReference(name);
        }

        public void updateResult(OmeaContext ctx, OmeaObjectId id, Object value) throws OmeaException {
            editable(ctx).getEditable((OmeaObjectId) base.getResult(ctx, id))
                .setReference(name, (OmeaObjectId) value);
        }

        public OmeaPool getArgumentPool() {
            return base.getArgumentPool();
        }

        public OmeaPool getResultPool() {
            return base.getResultPool().getReferencedPool(name);
        }
    }

    /** An attribute of the object that base gives. */
    private static final class Attribute implements OmeaFunctionModel, Serializable {
        private final OmeaIdFunction base;
        private final String name;

        Attribute(OmeaIdFunction base, String name) {
            this.base = base;
            this.name = name;
        }

        public Object evaluate(OmeaObjectId id, RowSource rows) throws OmeaException {
            OmeaObject o = object(base, id, rows);
            return o == null ? null : o.getAttribute(name);
        }

        public void updateResult(OmeaContext ctx, OmeaObjectId id, Object value) throws OmeaException {
            editable(ctx).getEditable((OmeaObjectId) base.getResult(ctx, id))
                .setAttribute(name, value);
        }

        public OmeaPool getArgumentPool() {
            return base.getArgumentPool();
        }

        public Class getResultClass() {
            Class c = base.getResultPool().getAttributeClass(name);
            return c == null ? Object.class : c;
        }

        public String toString() {
            return name;
        }
    }

    /** The key of the id when pool is set, else the value. */
    private static final class Constant implements OmeaFunctionModel, Serializable {
        private final OmeaPool pool;
        private final Object value;

        Constant(OmeaPool pool, Object value) {
            this.pool = pool;
            this.value = value;
        }

        public Object evaluate(OmeaObjectId id, RowSource rows) {
            return pool == null ? value : id instanceof SimplePool.Id ? ((SimplePool.Id) id).getKey() : null;
        }

        public void updateResult(OmeaContext ctx, OmeaObjectId id, Object value) throws OmeaException {
            throw new OmeaException("A constant or key can't be changed");
        }

        public OmeaPool getArgumentPool() {
            return pool;
        }

        public Class getResultClass() {
            return pool != null ? Long.class : value == null ? Object.class : value.getClass();
        }
    }

    private static EditableContext editable(OmeaContext ctx) throws OmeaException {
        if (!(ctx instanceof EditableContext))
            throw new OmeaException("Read-only context");
        return (EditableContext) ctx;
    }

    /** The object that f gives for id, or null. */
    private static OmeaObject object(OmeaIdFunction f, OmeaObjectId id, RowSource rows) throws OmeaException {
        Object target = id == null ? null : f.evaluate(id, rows);
        return target == null ? null : rows.getObject((OmeaObjectId) target);
    }
}
