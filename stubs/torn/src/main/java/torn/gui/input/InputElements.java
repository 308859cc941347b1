// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.input;

import java.awt.Component;

import javax.swing.JTextField;

import torn.gui.form.Form;
import torn.gui.form.StandardForm;

public class InputElements {
    private InputElements() {
    }

    /** A text field; the value is its text. */
    public static InputElement createStringInput() {
        final JTextField field = new JTextField(30);
        return new InputElement() {
            public Object getValue() {
                return field.getText();
            }

            public void setValue(Object value) {
                field.setText(value == null ? "" : value.toString());
            }

            public Component getComponent() {
                return field;
            }

            public void focus() {
                field.requestFocusInWindow();
            }
        };
    }

    /** The pane of the form; the value is the form itself (setValue imports nothing). */
    public static InputElement createFormInput(final Form form) {
        return new InputElement() {
            public Object getValue() {
                return form;
            }

            public void setValue(Object value) {
            }

            public Component getComponent() {
                return form.getPane();
            }

            public void focus() {
                if (form instanceof StandardForm)
                    ((StandardForm) form).requestDefaultFieldFocus();
            }
        };
    }
}
