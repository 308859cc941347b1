// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

/** A key with a value, e.g. an Action property. */
public class Property {
    private final String key;
    private final Object value;

    public Property(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
