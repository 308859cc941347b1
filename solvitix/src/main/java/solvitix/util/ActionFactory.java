/*
 * Keeps an action enabled only while an editor has an item being edited: the state is set once at
 * once, then re-evaluated on each content change of the editor.
 */
package solvitix.util;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.editor.context.Editor;

public class ActionFactory {
    
    public static void enableWhenItemEdited (final Editor editor, final Action action)
    {
        editor.addContentChangeListener(new ChangeListener() {
            
            public void stateChanged (ChangeEvent e)
            {
                boolean enable = editor.getEditedItem() != null;
                
                // setEnabled is called only when the state actually changes, so listeners on the
                // action are not notified on every content change.
                if (enable != action.isEnabled ()) action.setEnabled (enable);
            }
        });
        
        action.setEnabled (editor.getEditedItem() != null);
    }
}
