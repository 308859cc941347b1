/*
 * Fits a plain component to the Editor interface: it is disabled until editing starts, enabled
 * while an object is edited, and a cancel does nothing.
 */
package solvitix.gui.editor;

import java.awt.Component;

import javax.swing.JComponent;

import torn.omea.gui.editors.Editor;
import torn.util.VetoException;

public class LabelComponentEditor implements Editor {
    private final JComponent component;

    public LabelComponentEditor(final JComponent component) {
        this.component = component;
        component.setEnabled(false);
    }

    public void startEditing(Object editedObject) {
        component.setEnabled(true);
    }

    public void stopEditing() {
        component.setEnabled(false);
    }

    public void cancelEditing() throws VetoException {
    }

    public Component getPane() {
        return component;
    }
}
