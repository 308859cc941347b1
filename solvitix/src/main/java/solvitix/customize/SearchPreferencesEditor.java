/*
 * Builds the search preference page with one titled group: a check box for highlighting matching
 * text and a colour field for that highlight, registered with addControl under two keys. Both sit
 * in a single horizontal row inside a left-aligned flow LimitHeightPanel, and getPane returns the
 * vertical panel that the constructor fills.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.GUIUtils;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class SearchPreferencesEditor extends AbstractPreferencesNodeEditor {

    private final JPanel pane = GUIUtils.createVerticalPanel();

    public SearchPreferencesEditor() {
        pane.add(createHighlightMatchingTextChooser());
    }

    private Component createHighlightMatchingTextChooser() {
        JCheckBox enabledChoice  = new JCheckBox(Language.getText("prefs.gui.editor.search.highlight-matching-text-enabled"));
        ColorField colorChooser = new ColorField();

        addControl("highlight-matching-text-enabled", AbstractControlAdapters.asAbstractControl(enabledChoice));
        addControl("highlight-matching-text-color", AbstractControlAdapters.asAbstractControl(colorChooser));

        // Row order is the check box, a 20-pixel strut, a label ending in a space, then the colour
        // field.
        Box row = Box.createHorizontalBox();
        row.add(enabledChoice);
        row.add(Box.createHorizontalStrut(20));
        row.add(new JLabel(Language.getText("prefs.gui.editor.search.highlight-matching-text-color") + " "));
        row.add(colorChooser);

        JPanel panel = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(row);

        setTitle(panel, Language.getText("prefs.gui.editor.search.highlight-matching-text"));

        return panel;
    }

    public Component getPane() {
        return pane;
    }

    /**
     * Etched border that carries the group title.
     */
    private static void setTitle(JComponent component, String text) {
        component.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), text));
    }
}
