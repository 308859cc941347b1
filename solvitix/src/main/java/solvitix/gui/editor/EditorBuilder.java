/*
 * Passes startEditing, cancelEditing and stopEditing on to each added editor in the order they
 * were added. It has no pane of its own, so getPane always throws.
 */
package solvitix.gui.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import torn.omea.gui.editors.Editor;
import torn.util.VetoException;

public class EditorBuilder implements Editor {
    private final ArrayList editors = new ArrayList();

    public void addEditor(Editor editor) {
        editors.add(editor);
    }

    public void startEditing(Object editedObject) {
        for (Iterator i = editors.iterator(); i.hasNext();) {
            Editor editor = (Editor) i.next();
            editor.startEditing(editedObject);
        }
    }

    public void cancelEditing() throws VetoException {
        for (Iterator i = editors.iterator(); i.hasNext();) {
            Editor editor = (Editor) i.next();
            // A VetoException from one editor ends the loop, so the editors after it are not
            // cancelled.
            editor.cancelEditing();
        }
    }

    public Component getPane() {
        throw new IllegalStateException("EditorBuilder.getPane");
    }

    public void stopEditing() {
        for (Iterator i = editors.iterator(); i.hasNext();) {
            Editor editor = (Editor) i.next();
            editor.stopEditing();
        }
    }
}
