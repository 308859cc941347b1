/*
 * Builds form widgets for one OmeaContext and registers each with the inherited EditorBuilder, so
 * starting or stopping the builder starts or stops every widget it created. Labels get a
 * LabelComponentEditor that only switches their enabled state. Text fields and check boxes are
 * wrapped as Controls and bound to a function through a ControlBasedEditor.
 */
package solvitix.gui.editor;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import palio.application.gui.controls.Control;
import palio.application.gui.controls.StandardControls;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.functions.OmeaFunctionModel;

public class DesignerEditorBuilder extends EditorBuilder {
    private final OmeaContext context;

    public DesignerEditorBuilder(OmeaContext context)
    {
        this.context = context;
    }

    public Component label(final String text) {
        final JLabel label = new JLabel(text);
        addEditor(new LabelComponentEditor(label));
        return label;
    }

    public Component textField(OmeaFunctionModel function) {
        final JTextField textField = new JTextField();
        final Dimension preferredSize = textField.getPreferredSize();
        // Width is fixed at 300 pixels for both the minimum and the preferred size, while the
        // height keeps the value Swing computed.
        preferredSize.width = 300;
        textField.setMinimumSize(preferredSize);
        textField.setPreferredSize(preferredSize);
        final Control control = StandardControls.asControl(textField);
        addEditor(new ControlBasedEditor(context, function, control));
        return control.getPane();
    }

    public Component checkBox(OmeaFunctionModel function) {
        final Control control = StandardControls.asControl(new JCheckBox());
        addEditor(new ControlBasedEditor(context, function, control));
        return control.getPane();
    }

    public Component checkBox(String text, OmeaFunctionModel function) {
        final Control control = StandardControls.asControl(new JCheckBox(text));
        addEditor(new ControlBasedEditor(context, function, control));
        return control.getPane();
    }
}
