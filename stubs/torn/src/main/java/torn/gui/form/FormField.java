// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.form;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * One field of a StandardForm. Its raw contents are what the control holds (the text, the
 * selected item, ...); its value goes through the field's get and set methods, if any.
 */
public abstract class FormField {
    final Object id;
    final String label;
    final JComponent control;
    JLabel labelComponent;
    FieldGetMethod getMethod;
    FieldSetMethod setMethod;
    final List<FieldValidator> validators = new ArrayList<>();
    boolean editable = true;
    boolean setting;
    Runnable onUserChange;

    protected FormField(Object id, String label, JComponent control) {
        this.id = id;
        this.label = label;
        this.control = control;
    }

    public Object getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /** The control that shows the field, or null for an invisible field. */
    public JComponent getControl() {
        return control;
    }

    public abstract Object getContentsImpl();

    public abstract void setContentsImpl(Object contents);

    public Object getValue() {
        return getMethod != null ? getMethod.get(this) : getContentsImpl();
    }

    /** Shows the value as the program does: no user-change notice. */
    public void setValue(Object value) {
        boolean was = setting;
        setting = true;
        try {
            if (setMethod != null)
                setMethod.set(this, value);
            else
                setContentsImpl(value);
        } finally {
            setting = was;
        }
    }

    /** Called by the control's listeners: tells the form of an edit of the user. */
    protected void contentsChanged() {
        if (!setting && onUserChange != null)
            onUserChange.run();
    }

    /** Enables the control as the form and the field's editable state say. */
    protected void applyEnabled(boolean formEnabled) {
        if (control instanceof JTextComponent) {
            control.setEnabled(formEnabled);
            ((JTextComponent) control).setEditable(editable);
        } else if (control != null) {
            control.setEnabled(formEnabled && editable);
        }
    }
}
