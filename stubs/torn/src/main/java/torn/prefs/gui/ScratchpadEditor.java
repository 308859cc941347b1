// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import torn.prefs.Preferences;

/**
 * Base of the preferences editors: node editors work on a copy of the edited tree (the
 * scratchpad), which OK and Apply copy into the tree and Cancel refills from it.
 */
abstract class ScratchpadEditor extends JPanel {
    final Preferences root;
    final Preferences scratchpad;
    final PreferencesNodeEditorFactory factory;
    final Map<Preferences, PreferencesNodeEditor> editors = new LinkedHashMap<>();
    private final List<ActionListener> listeners = new ArrayList<>();
    final JButton okButton = new JButton("OK");
    final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    ScratchpadEditor(Preferences root, PreferencesNodeEditorFactory factory) {
        super(new BorderLayout());
        this.root = root;
        this.factory = factory;
        scratchpad = root.getMetaData().createPreferences();
        scratchpad.putTree(root);
        scratchpad.setModificationState(false);
        okButton.addActionListener(e -> {
            commit();
            fire("ok");
        });
        buttons.add(okButton);
        add(buttons, BorderLayout.SOUTH);
        // A tree changed elsewhere while this editor was hidden is shown afresh, unless edits are pending.
        addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent e) {
                if (!scratchpad.getModificationState())
                    cancel();
            }

            public void ancestorRemoved(AncestorEvent e) {
            }

            public void ancestorMoved(AncestorEvent e) {
            }
        });
    }

    JButton addButton(String text, ActionListener l) {
        JButton b = new JButton(text);
        b.addActionListener(l);
        buttons.add(b);
        return b;
    }

    /** The editor of a scratchpad node, made and bound on first use; null if the factory has none. */
    PreferencesNodeEditor editorFor(Preferences node) {
        if (!editors.containsKey(node)) {
            PreferencesNodeEditor ed = factory.createEditor(node.getMetaData());
            editors.put(node, ed);
            if (ed != null)
                ed.startEditing(node);
        }
        return editors.get(node);
    }

    void commit() {
        root.putTree(scratchpad);
        scratchpad.setModificationState(false);
    }

    public Preferences getScratchpad() {
        return scratchpad;
    }

    /** Drops the edits: the scratchpad and the node editors show the tree again. No action is fired. */
    public void cancel() {
        scratchpad.putTree(root);
        for (PreferencesNodeEditor ed : editors.values())
            if (ed != null)
                ed.cancelEditing();
        scratchpad.setModificationState(false);
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    void fire(String command) {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        for (ActionListener l : new ArrayList<>(listeners))
            l.actionPerformed(e);
    }

    /** The declared children of a node (template children excluded). */
    static List<Preferences> declaredChildren(Preferences node) {
        List<Preferences> list = new ArrayList<>();
        for (String name : node.getMetaData().getChildren().keySet())
            if (!name.equals("*"))
                list.add(node.node(name));
        return list;
    }
}
