/*
 * Builds the features preference page: four titled groups for auto text, the marker, text block
 * collapsing and CSS syntax highlighting, stacked top to bottom in a vertical Box in constructor
 * order. Each widget is registered with addControl under its preference key. Two of the groups add
 * a change listener so that turning off a master check box disables the options beneath it. The
 * groups share one layout recipe: a GridBagLayout or horizontal Box for the rows, wrapped in a
 * left-aligned flow LimitHeightPanel with an etched, titled border.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class FeaturesPreferencesEditor extends AbstractPreferencesNodeEditor {

    private final Container pane = Box.createVerticalBox();

    public FeaturesPreferencesEditor() {
        pane.add(createAutoTextChooser());
        pane.add(createMarkerChooser());
        pane.add(createTextBlockCollapsingChooser());
        pane.add(createSyntaxHighlightingChooser());
    }

    /**
     * Registers the master auto-text switch with its HTML and PL/SQL sub-options and indents the
     * sub-options beneath it.
     */
    private Component createAutoTextChooser() {
        final JCheckBox enabledChoice = new JCheckBox(Language.getText("prefs.gui.features.auto-text-enabled"));
        final JCheckBox htmlAutoTextChoice = new JCheckBox(Language.getText("prefs.gui.features.auto-text-html"));
        final JCheckBox plsqlAutoTextChoice = new JCheckBox(Language.getText("prefs.gui.features.auto-text-plsql"));

        // A ChangeListener on a button runs on every change of its model, including rollover and
        // press, not only selection; each run copies isSelected onto both sub-options.
        enabledChoice.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                final boolean state = enabledChoice.isSelected();
                htmlAutoTextChoice.setEnabled(state);
                plsqlAutoTextChoice.setEnabled(state);
            }
        });

        addControl("auto-text-enabled", AbstractControlAdapters.asAbstractControl(enabledChoice));
        addControl("auto-text-html", AbstractControlAdapters.asAbstractControl(htmlAutoTextChoice));
        addControl("auto-text-plsql", AbstractControlAdapters.asAbstractControl(plsqlAutoTextChoice));

        JPanel gridPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        // Every cell keeps its natural size and sits at the west edge; gridwidth REMAINDER ends
        // the row after each component, so the three boxes stack vertically.
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = -1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridPanel.add(enabledChoice, constraints);
        // GridBagLayout copies the constraints on each add, so changing the shared object here
        // affects only later components: the master box stays flush left while the two after it
        // get a 20-pixel indent.
        constraints.insets.left = 20;
        gridPanel.add(htmlAutoTextChoice, constraints);
        gridPanel.add(plsqlAutoTextChoice, constraints);

        JPanel panel = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(gridPanel);

        setTitle(panel, Language.getText("prefs.gui.features.auto-text"));

        return panel;
    }

    /**
     * A single check box for CSS highlighting, in its own titled group.
     */
    private Component createSyntaxHighlightingChooser() {
        JCheckBox syntaxHighlightingForCssChoice =
                new JCheckBox(Language.getText("prefs.gui.features.css-syntax-highlighting-enabled"));

        addControl("css-syntax-highlighting-enabled",
                AbstractControlAdapters.asAbstractControl(syntaxHighlightingForCssChoice));

        JPanel panel = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(syntaxHighlightingForCssChoice);

        setTitle(panel, Language.getText("prefs.gui.features.css-syntax-highlighting"));

        return panel;
    }

    /**
     * Pairs the marker switch and a colour field under two separate keys; the row is the check
     * box, a 20-pixel strut, a label with a trailing space, then the colour field.
     */
    private Component createMarkerChooser() {
        JCheckBox markerEnabledChoice = new JCheckBox(Language.getText("prefs.gui.features.marker-enabled"));
        ColorField markerColorChooser = new ColorField();

        addControl("marker-enabled", AbstractControlAdapters.asAbstractControl(markerEnabledChoice));
        addControl("marker-color", AbstractControlAdapters.asAbstractControl(markerColorChooser));

        Box row = Box.createHorizontalBox();
        row.add(markerEnabledChoice);
        row.add(Box.createHorizontalStrut(20));
        row.add(new JLabel(Language.getText("prefs.gui.features.marker-color") + " "));
        row.add(markerColorChooser);

        JPanel panel = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(row);

        setTitle(panel, Language.getText("prefs.gui.features.marker"));

        return panel;
    }

    /**
     * Builds the largest group: a collapsing switch with its colour, options to collapse script
     * code and tags, and a popup list of tag names. The StringListPopupControl is passed to
     * addControl as it is, without an AbstractControlAdapters wrapper.
     */
    private Component createTextBlockCollapsingChooser() {

        final JCheckBox textBlockCollapsingEnabled =
                new JCheckBox(Language.getText("prefs.gui.features.text-block-collapsing-enabled"));
        final ColorField textBlockCollapsingColorChooser = new ColorField();
        final JCheckBox collapseJavaScriptCodeChoice =
                new JCheckBox(Language.getText("prefs.gui.features.text-block-collapsing-script"));
        final JCheckBox collapseTagsChoice =
                new JCheckBox(Language.getText("prefs.gui.features.text-block-collapsing-tags"));
        final StringListPopupControl collapsedTagListControl = new StringListPopupControl();

        addControl("text-block-collapsing-enabled",
                AbstractControlAdapters.asAbstractControl(textBlockCollapsingEnabled));
        addControl("text-block-collapsing-color",
                AbstractControlAdapters.asAbstractControl(textBlockCollapsingColorChooser));
        addControl("text-block-collapsing-script",
                AbstractControlAdapters.asAbstractControl(collapseJavaScriptCodeChoice));
        addControl("text-block-collapsing-tags",
                AbstractControlAdapters.asAbstractControl(collapseTagsChoice));
        addControl("text-block-collapsing-tag-list", collapsedTagListControl);

        Box row = Box.createHorizontalBox();
        row.add(textBlockCollapsingEnabled);
        row.add(Box.createHorizontalStrut(20));
        row.add(new JLabel(Language.getText("prefs.gui.features.text-block-collapsing-color") + " "));
        row.add(textBlockCollapsingColorChooser);

        // Like the auto-text listener, this re-reads the switch on every model change and enables
        // or disables the script, tags and tag-list widgets to match; the colour field in the
        // first row is left alone.
        textBlockCollapsingEnabled.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                final boolean state = textBlockCollapsingEnabled.isSelected();
                collapseJavaScriptCodeChoice.setEnabled(state);
                collapseTagsChoice.setEnabled(state);
                collapsedTagListControl.getPane().setEnabled(state);
            }
        });

        JPanel gridPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = -1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridPanel.add(row, constraints);
        // From here on every cell is indented by 20 pixels; the first row, which holds the switch
        // and its colour, is not.
        constraints.insets.left = 20;
        gridPanel.add(collapseJavaScriptCodeChoice, constraints);
        // Width 1 leaves the tags check box open to a following cell, and resetting to REMAINDER
        // puts the tag list pane beside it and ends that row.
        constraints.gridwidth = 1;
        gridPanel.add(collapseTagsChoice, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridPanel.add(collapsedTagListControl.getPane(), constraints);

        JPanel panel = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(gridPanel);

        setTitle(panel, Language.getText("prefs.gui.features.text-block-collapsing"));

        return panel;
    }

    public Component getPane() {
        return pane;
    }

    private static void setTitle(JComponent component, String text) {
        component.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), text));
    }

}
