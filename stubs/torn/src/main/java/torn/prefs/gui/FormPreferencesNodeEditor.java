// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs.gui;

import java.awt.Component;

import torn.gui.form.Form;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.prefs.NodeDescription;
import torn.prefs.Preferences;

/** A node editor showing a form whose field ids are the keys of the node. */
public class FormPreferencesNodeEditor implements PreferencesNodeEditor {
    private final Form form;
    private Preferences node;
    private boolean loading;

    public FormPreferencesNodeEditor(NodeDescription description, Form form) {
        this.form = form;
        form.addFormListener(new FormAdapter() {
            public void dataChanged(FormEvent e) {
                if (node == null || loading)
                    return;
                if (FormEvent.ALL_FIELDS.equals(e.getFieldId())) {
                    for (Object id : form.getFields())
                        node.put((String) id, form.getField(id));
                } else {
                    node.put((String) e.getFieldId(), form.getField(e.getFieldId()));
                }
            }
        });
    }

    public Component getPane() {
        return form.getPane();
    }

    public void startEditing(Preferences node) {
        this.node = node;
        cancelEditing();
    }

    public void cancelEditing() {
        if (node == null)
            return;
        loading = true;
        try {
            for (Object id : form.getFields())
                form.setField(id, node.get((String) id));
        } finally {
            loading = false;
        }
    }
}
