// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.errors.OmeaException;

/**
 * The stored state of one object: its id and its values by slot name (attributes, and references
 * holding ids). It travels on the wire and is the read-only object of a context.
 */
public class OmeaRow implements OmeaObject, Serializable {
    private final OmeaObjectId id;
    protected final HashMap<String, Object> values;

    public OmeaRow(OmeaObjectId id, Map<String, ?> values) {
        this.id = id;
        this.values = new HashMap<>(values);
    }

    public OmeaObjectId getId() {
        return id;
    }

    public OmeaPool getPool() {
        return id.getPool();
    }

    /** All values by slot name, read-only. */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    public Object getAttribute(String name) {
        return values.get(name);
    }

    public OmeaObjectId getReference(String name) {
        Object v = values.get(name);
        return v instanceof OmeaObjectId ? (OmeaObjectId) v : null;
    }

    public void setAttribute(String name, Object value) throws OmeaException {
        throw readOnly();
    }

    public void setReference(String name, OmeaObjectId target) throws OmeaException {
        throw readOnly();
    }

    public void makePermanent() throws OmeaException {
        throw readOnly();
    }

    public void makeTransitory() throws OmeaException {
        throw readOnly();
    }

    public boolean isPermanent() {
        return true;
    }

    private OmeaException readOnly() {
        return new OmeaException("Read-only object: " + this);
    }

    /** The name and code, e.g. "Main page (site.main)"; else the pool and key. */
    public String toString() {
        Object name = values.get("name");
        Object code = values.get("code");
        if (name == null)
            return code != null ? code.toString() : getPool() + " " + id;
        return code == null || code.equals(name) ? name.toString() : name + " (" + code + ")";
    }
}
