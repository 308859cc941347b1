// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.editors;

import java.awt.Component;

import torn.util.VetoException;

/** Shows or edits one object at a time. */
public interface Editor {
    void startEditing(Object editedObject);

    void stopEditing();

    /** Leaves the edited object; VetoException refuses (the object stays edited). */
    void cancelEditing() throws VetoException;

    Component getPane();
}
