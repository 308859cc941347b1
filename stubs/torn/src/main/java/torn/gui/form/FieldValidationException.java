// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.form;

import torn.util.ValidationException;

public class FieldValidationException extends ValidationException {
    public FieldValidationException(String message) {
        super(message);
    }
}
