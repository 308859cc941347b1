// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The definition of a preferences node: its typed keys with their defaults and its child nodes.
 * A child named "*" is the template of every child that is not declared by name. All trees made
 * by {@link #createPreferences()} share these objects, so they may be compared with ==.
 */
public class NodeDescription {
    /** Name of the template child that stands for any undeclared child. */
    public static final String ANY = "*";

    private final String name;
    private final Map<String, Class<?>> types = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, NodeDescription> children = new LinkedHashMap<>();

    public NodeDescription(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Declares a key of the given type (Boolean, Integer, java.awt.Color or String); default may be null. */
    public void addKey(String key, Class<?> type, Object defaultValue) {
        types.put(key, type);
        defaults.put(key, defaultValue);
    }

    public Map<String, Class<?>> getKeyTypes() {
        return types;
    }

    public Class<?> getKeyType(String key) {
        return types.get(key);
    }

    public Object getDefault(String key) {
        return defaults.get(key);
    }

    public void addChild(NodeDescription child) {
        children.put(child.getName(), child);
    }

    /** The declared children, the template "*" included. */
    public Map<String, NodeDescription> getChildren() {
        return children;
    }

    /** The description of the child of this name: the declared one, else the template, else a new untyped one. */
    public synchronized NodeDescription child(String childName) {
        NodeDescription d = children.get(childName);
        if (d == null)
            d = children.get(ANY);
        if (d == null) {
            d = new NodeDescription(childName);
            children.put(childName, d);
        }
        return d;
    }

    /** A new, independent tree of preferences holding the defaults, whose root is described by this object. */
    public Preferences createPreferences() {
        return new Preferences(null, name, this);
    }
}
