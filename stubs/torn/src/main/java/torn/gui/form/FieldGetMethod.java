// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.form;

/** Reads a field's value from its raw contents (FormField.getContentsImpl). */
public interface FieldGetMethod {
    Object get(FormField field);
}
