// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.form;

/** Shows a value in a field, through FormField.setContentsImpl. */
public interface FieldSetMethod {
    void set(FormField field, Object value);
}
