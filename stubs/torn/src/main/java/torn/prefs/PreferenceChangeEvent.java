// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs;

import java.util.EventObject;

/** A value of a node changed; the source is the node. */
public class PreferenceChangeEvent extends EventObject {
    private final String key;
    private final Object oldValue, newValue;

    public PreferenceChangeEvent(Preferences node, String key, Object oldValue, Object newValue) {
        super(node);
        this.key = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Preferences getNode() {
        return (Preferences) getSource();
    }

    public String getKey() {
        return key;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
