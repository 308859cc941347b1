// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs.gui;

import java.awt.Component;

import torn.prefs.Preferences;

/** Edits the values of one preferences node; edits go straight into the node being edited. */
public interface PreferencesNodeEditor {
    Component getPane();

    /** Binds the editor to the node and shows its values. */
    void startEditing(Preferences node);

    /** Shows the node's values again, dropping what the controls hold. */
    void cancelEditing();
}
