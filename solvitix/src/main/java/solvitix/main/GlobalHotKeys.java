/*
 * Installs application-wide shortcuts Ctrl+N, Ctrl+M and Ctrl+P, each asking for a numeric id and
 * opening the matching object, media item or page. A KeyEventDispatcher on the current focus
 * manager sees key events before components do. A matching shortcut opens an input dialog,
 * converts the entered number to an object id through the metadata pool for that kind, and
 * navigates to it.
 */
package solvitix.main;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import solvitix.util.Language;

import palio.application.session.WorkspaceManager;
import palio.services.designer.PalioMetaData;

import torn.gui.NumericField;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.omea.framework.core.std.SimplePool;

/** Global popups to show context related quick-jumps. */

public class GlobalHotKeys
{
    //
    // INTERFACE
    //

    public static void installFeatures()
    {
	KeyboardFocusManager manager = 
	    KeyboardFocusManager.getCurrentKeyboardFocusManager();

	manager.addKeyEventDispatcher(new KeyEventDispatcher() {
	    public boolean dispatchKeyEvent(KeyEvent e) {
		// Key events still reach this dispatcher while a popup is open; the flag lets them pass
		// through untouched so a second popup cannot open.
		if (!canShowPopup)
		    return false;

		if (WorkspaceManager.getActiveSession() == null)
		    return false;		

		canShowPopup = false;

		try {
	
		    if (isCtrl(e, 'N')) {
		    
			jumpToObject();
			// Returning true consumes the event, so the focused component does not also handle it.
			return true;

		    } else if (isCtrl(e, 'M')) {
			
			jumpToMedia();
			return true;

		    } else if (isCtrl(e, 'P')) {

			jumpToPage();
			return true;

		    } else
			return false;

		} finally {
		    canShowPopup = true;
		}
	    }
	});
    }

    private static boolean canShowPopup = true;

    private static boolean isCtrl(KeyEvent e, char key)
    {
	assert Character.isUpperCase(key);

	// Modifiers must equal Ctrl alone, so Ctrl+Shift+N or Ctrl+Alt+N do not match.
	if (e.getModifiersEx() != KeyEvent.CTRL_DOWN_MASK)
	    return false;

	int code = e.getKeyCode();

	// Letter key codes equal the upper-case character (Ctrl+N has code 'N'); the lower-case
	// comparison is also accepted.
	return 
	    code == key ||
	    code == Character.toLowerCase(key);
    }

    // IMPLEMENTATION

    private static void jumpToObject()
    {
	Long id = (Long) InputDialog.getUserInput(
	    MainFrame.getInstance(), 
	    Language.getText("popups.jumpToObject"), 
	    createLongInput());

	// A null result skips navigation.
	if (id != null) {
	    Navigation.showItem("OBJECT_MANAGER",
		((SimplePool) PalioMetaData.getInstance().getPool("objects")).getObjectId(id));
	}
    }

    private static void jumpToMedia()
    {
	Long id = (Long) InputDialog.getUserInput(
	    MainFrame.getInstance(), 
	    Language.getText("popups.jumpToMedia"), 
	    createLongInput());

	if (id != null) {
	    Navigation.showItem("OBJECT_MANAGER",
		((SimplePool) PalioMetaData.getInstance().getPool("media")).getObjectId(id));
	}
    }

    private static void jumpToPage()
    {
	Long id = (Long) InputDialog.getUserInput(
	    MainFrame.getInstance(), 
	    Language.getText("popups.jumpToPage"), 
	    createLongInput());

	if (id != null) {
	    Navigation.showItem("PAGE_MANAGER",
		((SimplePool) PalioMetaData.getInstance().getPool("pages")).getObjectId(id));
	}
    }

    private static InputElement createLongInput()
    {
	InputElement input = new InputElement() {
	    final NumericField field = new NumericField(Long.class, 1);
	    
	    public Object getValue() {
		return field.getValue(false);
	    }
	    
	    public void setValue(Object value) {
		field.setValue((Number) value);
	    }
	    
	    public Component getComponent() {
		return field;
	    }
		
	    public void focus() {
		field.requestFocus();
	    }
	};
	
	// Starts the field empty rather than holding a default number.
	input.setValue(null);
	return input;
    }
    
}
