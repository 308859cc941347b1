// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/** The same value for every object. */
public class FixedFunction extends ObjectChangesSupport implements ObjectFunctionModel<Object, Object> {
    private final Object value;

    public FixedFunction(Object value) {
        this.value = value;
    }

    /** @param outputSpace the kind of the value (e.g. a null Icon) */
    public FixedFunction(Object value, Space outputSpace) {
        this(value);
    }

    public Object getResult(Object object) {
        return value;
    }
}
