// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.form;

public interface FieldAccessMethod extends FieldGetMethod, FieldSetMethod {
}
