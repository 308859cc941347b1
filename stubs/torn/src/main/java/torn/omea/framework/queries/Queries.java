// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.queries;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.regex.Pattern;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.RowSource;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.Reference;

/** The queries: Serializable conditions that the server evaluates over its rows. */
public final class Queries {
    private static final int EQUAL = 0, ONE_OF = 1, LIKE = 2, AFTER_OR_EQUAL = 3, BEFORE_OR_EQUAL = 4;

    private Queries() {
    }

    /** No object (answered without asking the server). */
    public static Query none(OmeaPool pool) {
        return new Constant(pool, false);
    }

    public static Query all(OmeaPool pool) {
        return new Constant(pool, true);
    }

    /** Exactly this object. */
    public static Query is(OmeaObjectId id) {
        return new Is(id);
    }

    public static Query refAccess(OmeaPool pool, String ref, OmeaObjectId target) {
        return refAccess(OmeaFunctions.path(pool, ref), target);
    }

    /** The objects whose reference path leads to target. */
    public static Query refAccess(Reference ref, OmeaObjectId target) {
        return new Test(ref, EQUAL, target);
    }

    public static Query refAccessOneOf(Reference ref, Collection targets) {
        return new Test(ref, ONE_OF, new HashSet<Object>(targets));
    }

    /** The objects whose reference is null. */
    public static Query accessNull(OmeaPool pool, String ref) {
        return refAccess(pool, ref, null);
    }

    /**
     * The objects whose value of f (a String) matches pattern, in which '%' stands for any text and
     * '_' for any one character.
     */
    public static Query isLike(OmeaFunctionModel f, String pattern, boolean ignoreCase) {
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("(?=[%_])|(?<=[%_])"))
            regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
        return new Test(f, LIKE, Pattern.compile(regex.toString(), ignoreCase
            ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL : Pattern.DOTALL));
    }

    public static Query isAfterOrEqual(OmeaFunctionModel f, Date d) {
        return new Test(f, AFTER_OR_EQUAL, d);
    }

    public static Query isBeforeOrEqual(OmeaFunctionModel f, Date d) {
        return new Test(f, BEFORE_OR_EQUAL, d);
    }

    public static Query and(Query a, Query b) {
        return new And(a, b);
    }

    private static final class Constant extends Query {
        private final OmeaPool pool;
        private final boolean value;

        Constant(OmeaPool pool, boolean value) {
            this.pool = pool;
            this.value = value;
        }

        public OmeaPool getPool() {
            return pool;
        }

        public boolean matches(OmeaObject o, RowSource rows) {
            return value;
        }

        public boolean isAlwaysTrue() {
            return value;
        }

        public boolean isAlwaysFalse() {
            return !value;
        }
    }

    private static final class Is extends Query {
        private final OmeaObjectId id;

        Is(OmeaObjectId id) {
            this.id = id;
        }

        public OmeaPool getPool() {
            return id.getPool();
        }

        public boolean matches(OmeaObject o, RowSource rows) {
            return o.getId().equals(id);
        }

        public OmeaObjectId getOnlyId() {
            return id;
        }
    }

    private static final class And extends Query {
        private final Query a;
        private final Query b;

        And(Query a, Query b) {
            this.a = a;
            this.b = b;
        }

        public OmeaPool getPool() {
            return a.getPool();
        }

        public boolean matches(OmeaObject o, RowSource rows) throws OmeaException {
            return a.matches(o, rows) && b.matches(o, rows);
        }

        public boolean isAlwaysTrue() {
            return a.isAlwaysTrue() && b.isAlwaysTrue();
        }

        public boolean isAlwaysFalse() {
            return a.isAlwaysFalse() || b.isAlwaysFalse();
        }

        public String toString() {
            return "(" + a + " and " + b + ")";
        }
    }

    /** The value of a function compared with an operand. */
    private static final class Test extends Query {
        private final OmeaFunctionModel f;
        private final int op;
        private final Object operand;

        Test(OmeaFunctionModel f, int op, Object operand) {
            this.f = f;
            this.op = op;
            this.operand = operand;
        }

        public OmeaPool getPool() {
            return f.getArgumentPool();
        }

        public boolean matches(OmeaObject o, RowSource rows) throws OmeaException {
            Object v = f.evaluate(o.getId(), rows);
            switch (op) {
            case EQUAL:
                return Objects.equals(v, operand);
            case ONE_OF:
                return ((Collection) operand).contains(v);
            case LIKE:
                return v != null && ((Pattern) operand).matcher(v.toString()).matches();
            default:
                if (v == null)
                    return false;
                int c = v instanceof Date ? Long.compare(((Date) v).getTime(), ((Date) operand).getTime())
                    : ((Comparable) v).compareTo(operand);
                return op == AFTER_OR_EQUAL ? c >= 0 : c <= 0;
            }
        }

        /** E.g. "lastUpdated >= Mon Jan 01 00:00:00 UTC 2024". */
        public String toString() {
            return f + new String[] { " = ", " in ", " like ", " >= ", " <= " }[op] + operand;
        }
    }
}
