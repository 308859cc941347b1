/*
 * Builds the preference page for editor key behaviour: one titled group holding a smart Home key
 * check box, registered through addControl under the key "smart-home-key-enabled". getPane returns
 * the vertical panel that the constructor fills.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.GUIUtils;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class EditorBehaviorPreferencesEditor extends AbstractPreferencesNodeEditor {

    private final JPanel pane = GUIUtils.createVerticalPanel();

    public EditorBehaviorPreferencesEditor() {
        pane.add(createKeyBehaviorChooser());
    }

    private Component createKeyBehaviorChooser() {
        JCheckBox smartHomeChoice = new JCheckBox(Language.getText("prefs.gui.editor.behavior.smart-home-key"));
        addControl("smart-home-key-enabled", AbstractControlAdapters.asAbstractControl(smartHomeChoice));

        Box row = Box.createHorizontalBox();
        row.add(smartHomeChoice);

        // The left-aligned flow layout keeps the row at its natural width, and LimitHeightPanel
        // stops the group from growing taller inside the vertical pane.
        JPanel panel = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(row);

        setTitle(panel, Language.getText("prefs.gui.editor.behavior.keys"));

        return panel;
    }

    public Component getPane() {
        return pane;
    }

    private static void setTitle(JComponent component, String text) {
        component.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), text));
    }

}
