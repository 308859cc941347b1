/*
 * Builds the miscellaneous editor preference page from five titled groups: tabs, undo/redo, indent
 * engine, selection colours and the caret line highlighter, stacked in the constructor's order.
 * Each group creates its widgets, registers each one with addControl under a preference key, and
 * lays them out in a LimitHeightPanel with an etched title border. The tab size combo is kept in a
 * field because the undo limit field copies its preferred and maximum size from it, so both number
 * inputs come out the same size.
 */
package solvitix.customize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import solvitix.editor.features.IndentationFeature;
import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.gui.NumericField;
import torn.prefs.gui.AbstractPreferencesNodeEditor;
import torn.util.NumberRange;

public class MiscPreferencesEditor extends AbstractPreferencesNodeEditor {

    private final JPanel pane = GUIUtils.createVerticalPanel();
    /**
     * Assigned by createTabChooser; the undo limit field reads its sizes from it at layout time,
     * so it must be set before that field is laid out, which calling createTabChooser first in the
     * constructor ensures.
     */
    private NumericComboBox tabSizeChooser;

    public MiscPreferencesEditor() {
        pane.add(createTabChooser());
        pane.add(createUndoRedoChooser());
        pane.add(createIndentEngineChooser());
        pane.add(createSelectionColorsChooser());
        pane.add(createLineAtCaretHighlighterChooser());
    }

    /**
     * Presets offered in the drop-down; since the combo is editable, any other whole number in the
     * range set below can also be typed.
     */
    private Integer[] getTabSizeList() {
        return new Integer[] {1, 2, 4, 8};
    }

    private Component createTabChooser() {

        tabSizeChooser = new NumericComboBox(DataModels.createComboBoxModel(getTabSizeList()));

        tabSizeChooser.setMaximumRowCount(20);
        // NumericComboBox clamps typed values into 1..100, so typing 250 turns into 100 and typing
        // 0 turns into 1.
        tabSizeChooser.setValidRange(1, 100);

        JCheckBox replaceTabsWithSpacesChoice =
                new JCheckBox(Language.getText("prefs.gui.editor.misc.replace-tabs-with-spaces"));

        addControl("tab-size", AbstractControlAdapters.asAbstractControl(tabSizeChooser));
        addControl("replace-tabs-with-spaces",
                   AbstractControlAdapters.asAbstractControl(replaceTabsWithSpacesChoice));

        JLabel tabSizeLabel = new JLabel(Language.getText("prefs.gui.editor.misc.tab-size"));
        tabSizeLabel.setForeground(Color.black);

        JPanel gridPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = -1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        // The label takes one cell with 40 pixels of right padding, then the combo with REMAINDER
        // finishes that row; the check box after it gets a row of its own.
        constraints.gridwidth = 1;
        constraints.insets.right = 40;
        gridPanel.add(tabSizeLabel, constraints);
        constraints.insets.right = 0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridPanel.add(tabSizeChooser, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridPanel.add(replaceTabsWithSpacesChoice, constraints);

        JPanel panel = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(gridPanel);

        setTitle(panel, Language.getText("prefs.gui.editor.misc.tab"));

        return panel;
    }

    public Component getPane() {
        return pane;
    }

    private Component createUndoRedoChooser() {

        // Subclass that takes the tab combo's preferred and maximum size at layout time, so this
        // number field is exactly as wide and tall as that combo.
        NumericField undoRedoLimit = new NumericField(Integer.class, 11) {
            public Dimension getPreferredSize() {
                return tabSizeChooser.getPreferredSize();
            }

            public Dimension getMaximumSize() {
                return tabSizeChooser.getMaximumSize();
            }

        };

        // Accepts undo/redo limits from 0 through 999999.
        undoRedoLimit.setRange(new NumberRange(new Integer(0), new Integer(999999)));

        JCheckBox enableUndoOverTwoSavesChoice =
                new JCheckBox(Language.getText("prefs.gui.editor.misc.undo-after-save-enabled"));

        addControl("undo-redo-limit", AbstractControlAdapters.asAbstractControl(undoRedoLimit));
        addControl("undo-after-save-enabled",
                   AbstractControlAdapters.asAbstractControl(enableUndoOverTwoSavesChoice));

        JLabel label = new JLabel(Language.getText("prefs.gui.editor.misc.undo-redo-limit"));
        label.setForeground(Color.black);

        // Rigid 6-pixel gaps go before the label and between the label and the field; the trailing
        // glue pushes both to the left edge.
        Box undoRedoRow = Box.createHorizontalBox();
        undoRedoRow.add(Box.createRigidArea(new Dimension(6, 0)));
        undoRedoRow.add(label);
        undoRedoRow.add(Box.createRigidArea(new Dimension(6, 0)));
        undoRedoRow.add(undoRedoLimit);
        undoRedoRow.add(Box.createHorizontalGlue());

        // Glue keeps the check box left-aligned in its own row as well.
        Box undoAfterSaveRow = Box.createHorizontalBox();
        undoAfterSaveRow.add(enableUndoOverTwoSavesChoice);
        undoAfterSaveRow.add(Box.createHorizontalGlue());

        // Created without a layout because BoxLayout must be given the panel it lays out.
        JPanel panel = new LimitHeightPanel(null);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(undoRedoRow);
        panel.add(undoAfterSaveRow);

        setTitle(panel, Language.getText("prefs.gui.editor.misc.undo-redo"));

        return panel;
    }

    /**
     * The combo lists engine descriptions from IndentationFeature, while the adapter given to
     * addControl also receives the engine names.
     */
    private Component createIndentEngineChooser() {
        JComboBox indentEngineChooser =
            new JComboBox(DataModels.createComboBoxModel(IndentationFeature.getAvailableIndentEngineDescriptions()));

        addControl("indent-engine", AbstractControlAdapters.asAbstractControl(indentEngineChooser,
                IndentationFeature.getAvailableIndentEngineNames()));

        // Starts on the first engine; with an empty engine list JComboBox rejects index 0 with an
        // IllegalArgumentException.
        indentEngineChooser.setSelectedIndex(0);

        // BorderLayout lets the combo fill the width to the right of the label, while
        // LimitHeightPanel caps the group's height.
        JPanel panel = new LimitHeightPanel(new BorderLayout());
        panel.add(new JLabel(Language.getText("prefs.gui.editor.misc.indent-engine") + "  "), BorderLayout.WEST);
        panel.add(indentEngineChooser, BorderLayout.CENTER);

        setTitle(panel, Language.getText("prefs.gui.editor.misc.indent"));

        return panel;
    }

    private Component createSelectionColorsChooser() {
        ColorField selectionBackgroundColorChooser = new ColorField();
        ColorField selectionForegroundColorChooser = new ColorField();

        addControl("selection-background",
                   AbstractControlAdapters.asAbstractControl(selectionBackgroundColorChooser));
        addControl("selection-foreground",
                   AbstractControlAdapters.asAbstractControl(selectionForegroundColorChooser));

        JPanel gridPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = -1;
        constraints.fill = GridBagConstraints.NONE;
        // Two rows of a label plus a colour field: each label takes one cell with 40 pixels of
        // right padding, and each field ends its row with REMAINDER and no padding.
        constraints.gridwidth = 1;
        constraints.insets.right = 40;
        gridPanel.add(new JLabel(Language.getText("prefs.gui.editor.misc.selection-background")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets.right = 0;
        gridPanel.add(selectionBackgroundColorChooser, constraints);
        constraints.gridwidth = 1;
        constraints.insets.right = 40;
        gridPanel.add(new JLabel(Language.getText("prefs.gui.editor.misc.selection-foreground")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets.right = 0;
        gridPanel.add(selectionForegroundColorChooser, constraints);

        JPanel panel = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(gridPanel);

        setTitle(panel, Language.getText("prefs.gui.editor.misc.selection-colors"));

        return panel;
    }

    private Component createLineAtCaretHighlighterChooser() {
        JCheckBox lineAtCaretHighlighterEnabled =
                new JCheckBox(Language.getText("prefs.gui.editor.misc.highlight-line-at-cursor-enabled"));
        ColorField lineAtCaretHighlighterColorChooser = new ColorField();

        addControl("highlight-line-at-cursor-enabled",
                AbstractControlAdapters.asAbstractControl(lineAtCaretHighlighterEnabled));
        addControl("highlight-line-at-cursor-color",
                AbstractControlAdapters.asAbstractControl(lineAtCaretHighlighterColorChooser));

        // Here the widgets go straight into the flow panel with no inner Box: check box, 20-pixel
        // strut, label, then the colour field.
        JPanel panel = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(lineAtCaretHighlighterEnabled);
        panel.add(Box.createHorizontalStrut(20));
        panel.add(new JLabel(Language.getText("prefs.gui.editor.misc.highlight-line-at-cursor-color") + " "));
        panel.add(lineAtCaretHighlighterColorChooser);

        setTitle(panel, Language.getText("prefs.gui.editor.misc.highlight-line-at-cursor"));

        return panel;
    }

    private static void setTitle(JComponent component, String text) {
        component.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), text));
    }

}
