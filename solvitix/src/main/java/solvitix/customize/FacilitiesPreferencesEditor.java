/*
 * Builds the facilities preference page from two titled check box groups, tree behaviour first and
 * the object module second, stacked in a vertical Box in the order the constructor adds them. Each
 * check box is wrapped by AbstractControlAdapters and registered through addControl under a string
 * key, so keys and widgets are paired only inside the create methods. getPane hands out the one
 * Box built at construction.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class FacilitiesPreferencesEditor extends AbstractPreferencesNodeEditor {

    private final Container pane = Box.createVerticalBox();

    public FacilitiesPreferencesEditor() {
        pane.add(createTreeBehaviorFacilitiesChooser());
        pane.add(createObjectModuleFacilitiesChooser());
    }

    /**
     * Registers three object-module check boxes and lays them out one per line. The key strings
     * given to addControl are the only link here between each box and its setting, so they must
     * stay exactly as spelled.
     */
    private Component createObjectModuleFacilitiesChooser() {
        JCheckBox manageObjectHistoryChoice =
                new JCheckBox(Language.getText("prefs.gui.facilities.object-editor-history-enabled"));
        JCheckBox enableFastAccessToModifiedObjectsChoice =
                new JCheckBox(Language.getText("prefs.gui.facilities.modified-objects-fast-access-enabled"));
        JCheckBox enableFastAccessToFavoriteObjectsChoice =
                new JCheckBox(Language.getText("prefs.gui.facilities.favorite-objects-fast-access-enabled"));

        addControl("object-editor-history-enabled",
                AbstractControlAdapters.asAbstractControl(manageObjectHistoryChoice));
        addControl("modified-objects-fast-access-enabled",
                AbstractControlAdapters.asAbstractControl(enableFastAccessToModifiedObjectsChoice));
        addControl("favorite-objects-fast-access-enabled",
                AbstractControlAdapters.asAbstractControl(enableFastAccessToFavoriteObjectsChoice));

        // BoxLayout needs its target container when it is constructed, so the panel is created
        // with no layout and given one afterwards; LimitHeightPanel keeps the group at its
        // preferred height in the vertical pane.
        JPanel panel = new LimitHeightPanel(null);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(manageObjectHistoryChoice);
        panel.add(enableFastAccessToModifiedObjectsChoice);
        panel.add(enableFastAccessToFavoriteObjectsChoice);

        setTitle(panel, Language.getText("prefs.gui.facilities.objects-module"));

        return panel;
    }

    /**
     * Same pattern for the tree group: two boxes, two keys, one box per line; the constructor
     * places this group above the object-module group.
     */
    private Component createTreeBehaviorFacilitiesChooser() {
        JCheckBox selectSubtypesChoice =
                new JCheckBox(Language.getText("prefs.gui.facilities.selecting-type-selects-subtypes"));
        JCheckBox autoExpandTreesChoice =
                new JCheckBox(Language.getText("prefs.gui.facilities.auto-expand-category-trees-enabled"));

        addControl("selecting-type-selects-subtypes",
                AbstractControlAdapters.asAbstractControl(selectSubtypesChoice));
        addControl("auto-expand-category-trees-enabled",
                AbstractControlAdapters.asAbstractControl(autoExpandTreesChoice));

        JPanel panel = new LimitHeightPanel(null);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(selectSubtypesChoice);
        panel.add(autoExpandTreesChoice);

        setTitle(panel, Language.getText("prefs.gui.facilities.trees"));

        return panel;
    }

    public Component getPane() {
        return pane;
    }

    /**
     * Gives a group an etched border that carries its title.
     */
    private static void setTitle(JComponent component, String text) {
        component.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), text));
    }

}
