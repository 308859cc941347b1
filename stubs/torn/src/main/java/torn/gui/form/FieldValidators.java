// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.form;

public class FieldValidators {
    private FieldValidators() {
    }

    /** Fails when the field has no value. */
    public static FieldValidator notNull() {
        return field -> {
            if (field.getValue() == null)
                throw new FieldValidationException("Field \"" + field.getLabel() + "\" must be filled in.");
        };
    }

    /** Fails when the text of the value is longer than max characters. */
    public static FieldValidator maxChars(final int max) {
        return field -> {
            Object v = field.getValue();
            if (v != null && v.toString().length() > max)
                throw new FieldValidationException("Field \"" + field.getLabel() + "\" may hold at most " + max + " characters.");
        };
    }
}
