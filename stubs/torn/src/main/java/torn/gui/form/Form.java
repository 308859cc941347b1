// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.form;

import javax.swing.JComponent;

import torn.plug.DataStore;
import torn.util.ValidationException;

/** Named fields shown in one pane; getFields() gives the field ids. */
public interface Form extends DataStore {
    /** Sets a field as the program does: listeners see isUserAction() false. */
    void setField(Object id, Object value);

    /** Sets a field as if the user had edited it: listeners see isUserAction() true. */
    void setFieldAsUser(Object id, Object value);

    JComponent getPane();

    void setEnabled(boolean enabled);

    void addFormListener(FormListener l);

    /** Empties every field. */
    void clear();

    /** Runs the validators of every field; throws the first failure. */
    void validateContents() throws ValidationException;

    /** Records the current contents as the accepted ones, which resetContents() brings back. */
    void acceptContents();

    void resetContents();
}
