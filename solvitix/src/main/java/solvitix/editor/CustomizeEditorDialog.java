/*
 * Builds a non-modal dialog that edits the global preferences under "/gui/editor" through a tabbed
 * preferences editor. The constructor takes the owner frame from the window that holds the editor
 * pane. setupDialog then fills the content pane, after which pack sizes the dialog to it and the
 * dialog is centered on screen. A factory maps five known child nodes to dedicated editor panels
 * by comparing node metadata by identity. Actions fired by the tabbed editor dispose the dialog,
 * while Escape first cancels pending changes and closes the dialog only when nothing is modified.
 */
package solvitix.editor;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import solvitix.customize.EditorBehaviorPreferencesEditor;
import solvitix.customize.FeaturesPreferencesEditor;
import solvitix.customize.MiscPreferencesEditor;
import solvitix.customize.SearchPreferencesEditor;
import solvitix.customize.TextPreferencesEditor;
import solvitix.util.Language;

import palio.application.session.CommonsSession;

import torn.gui.GUIUtils;
import torn.prefs.NodeDescription;
import torn.prefs.Preferences;
import torn.prefs.gui.PreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditorFactory;
import torn.prefs.gui.TabBasedPreferencesEditor;
import torn.util.GenericActionListener;

public class CustomizeEditorDialog extends JDialog {

    public CustomizeEditorDialog (ObjectContentEditor owner, CommonsSession session)
    {
        super(
            (Frame)SwingUtilities.windowForComponent(owner.getPane()),
            Language.getText("editor.customize"), false
        );
        // Content must be in place before pack, otherwise the dialog would be sized without the
        // editor in it.
        setupDialog();
        pack();
        GUIUtils.centerOnScreen(this);
    }


    void setupDialog()
    {
        // Matches each node by the identity of its metadata object, so a description for any node
        // other than these five yields null.
        PreferencesNodeEditorFactory factory = new PreferencesNodeEditorFactory() {
            final Preferences root = Preferences.getGlobalInstance();

            public PreferencesNodeEditor createEditor (NodeDescription nodeDescription) {
                if (root.node("/gui/editor/text-appeareance").getMetaData() == nodeDescription) {
                    return new TextPreferencesEditor(true);
                }
                if (root.node("/gui/editor/misc").getMetaData() == nodeDescription) {
                    return new MiscPreferencesEditor();
                }
                if (root.node("/gui/editor/features").getMetaData() == nodeDescription) {
                    return new FeaturesPreferencesEditor();
                }
                if (root.node("/gui/editor/search").getMetaData() == nodeDescription) {
                    return new SearchPreferencesEditor();
                }
                if (root.node("/gui/editor/behavior").getMetaData() == nodeDescription) {
                    return new EditorBehaviorPreferencesEditor();
                }
                return null;
            }
        };
        final TabBasedPreferencesEditor editor =
                new TabBasedPreferencesEditor
                (
                        Preferences.getGlobalInstance().node("/gui/editor"),
                        factory
                );
        // Routes the actions the tabbed editor fires to this dialog's dispose method.
        editor.addActionListener(new GenericActionListener(this, "dispose"));
        AbstractAction cancel = new AbstractAction("CANCEL") {
            public void actionPerformed (ActionEvent evt) {
                // With unsaved edits in the scratchpad, Escape calls cancel on the editor and
                // leaves the dialog open; once the scratchpad reports no modification, Escape
                // closes it.
                if (editor.getScratchpad().getModificationState())
                    editor.cancel();
                else
                    CustomizeEditorDialog.this.dispose();
            }
        };
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the dialog has focus.
        getRootPane().registerKeyboardAction(cancel, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        JButton defaultButton = editor.getDefaultButton();
        // Enter triggers the editor's own default button, but only when it supplies one.
        if (defaultButton != null)
            getRootPane().setDefaultButton(defaultButton);
        setContentPane(editor);
    }

}
