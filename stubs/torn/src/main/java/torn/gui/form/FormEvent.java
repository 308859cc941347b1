// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.form;

import java.util.EventObject;

public class FormEvent extends EventObject {
    /** The field id of a change of many fields at once (import, clear, reset). */
    public static final Object ALL_FIELDS = "<all fields>";

    private final Object fieldId;
    private final boolean userAction;

    public FormEvent(Form source, Object fieldId, boolean userAction) {
        super(source);
        this.fieldId = fieldId;
        this.userAction = userAction;
    }

    public Object getFieldId() {
        return fieldId;
    }

    /** True for edits of the user (and setFieldAsUser), false for values set by the program. */
    public boolean isUserAction() {
        return userAction;
    }
}
