package solvitix.gui;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class SmartTabbedPane extends JTabbedPane {
    public SmartTabbedPane() {
    }

    /**
     * The page is validated before it is selected so it is laid out when first shown; index -1
     * clears the selection, any other out of range index fails in getComponentAt.
     */
    public void setSelectedIndex(int index) {
        Component selectedComponent = index == -1 ? null : getComponentAt(index);
        if (selectedComponent != null && !selectedComponent.isValid())
            selectedComponent.validate();
        super.setSelectedIndex(index);
    }

    /**
     * Overrides the container validation so that only the tab pane itself and the selected page
     * are laid out, not the hidden pages.
     */
    public void validateTree() {
        if (!isValid()) {
            doLayout();
            Component selectedComponent = getSelectedComponent();
            if (selectedComponent != null)
                selectedComponent.validate();
        }
    }


}
