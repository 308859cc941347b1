// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.input;

public interface InputValidator {
    /** False keeps the dialog open. */
    boolean validate(InputElement element);
}
