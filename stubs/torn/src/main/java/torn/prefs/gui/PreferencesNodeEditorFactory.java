// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs.gui;

import torn.prefs.NodeDescription;

public interface PreferencesNodeEditorFactory {
    /** The editor of the nodes of this description, or null if there is none. */
    PreferencesNodeEditor createEditor(NodeDescription node);
}
