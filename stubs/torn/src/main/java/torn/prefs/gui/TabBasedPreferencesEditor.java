// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs.gui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

import torn.prefs.Preferences;

/** One tab for each child node of the root that has an editor. Buttons: OK (fires "ok") and Cancel ("cancel"). */
public class TabBasedPreferencesEditor extends ScratchpadEditor {

    public TabBasedPreferencesEditor(Preferences root, PreferencesNodeEditorFactory factory) {
        super(root, factory);
        JTabbedPane tabs = new JTabbedPane();
        for (Preferences c : declaredChildren(scratchpad)) {
            PreferencesNodeEditor ed = editorFor(c);
            if (ed != null)
                tabs.addTab(c.getName(), ed.getPane());
        }
        add(tabs, BorderLayout.CENTER);
        addButton("Cancel", e -> {
            cancel();
            fire("cancel");
        });
    }

    public JButton getDefaultButton() {
        return okButton;
    }
}
