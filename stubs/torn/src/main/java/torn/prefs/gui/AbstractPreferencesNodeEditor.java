// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs.gui;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import torn.gui.AbstractControl;
import torn.prefs.Preferences;

/** A node editor made of controls, each bound to one key: a change of a control is put into the node. */
public abstract class AbstractPreferencesNodeEditor implements PreferencesNodeEditor {
    private final Map<String, AbstractControl> controls = new LinkedHashMap<>();
    private Preferences node;
    private boolean loading;

    protected void addControl(final String key, final AbstractControl control) {
        controls.put(key, control);
        control.addChangeListener(e -> {
            if (node != null && !loading)
                node.put(key, control.getValue());
        });
    }

    public abstract Component getPane();

    public void startEditing(Preferences node) {
        this.node = node;
        load();
    }

    public void cancelEditing() {
        load();
    }

    private void load() {
        if (node == null)
            return;
        loading = true;
        try {
            for (Map.Entry<String, AbstractControl> e : controls.entrySet())
                e.getValue().setValue(node.get(e.getKey()));
        } finally {
            loading = false;
        }
    }
}
