/*
 * A button-based control that edits one string holding a list of items. The stored value separates
 * items with '|', while the input dialog shows them separated by spaces. On confirm,
 * userListToStdList turns each run of spaces or tabs back into one '|'. The new value is then
 * reported to the single registered ChangeListener.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.util.Language;

import torn.gui.AbstractControl;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.gui.input.InputElements;

class StringListPopupControl implements AbstractControl, ActionListener {

	/**
	 * Holds at most one listener; addChangeListener replaces any earlier one.
	 */
	private ChangeListener listener;
	private String value;
	private JButton button;
		
	public StringListPopupControl() {
		button = new JButton(Language.getText("StringListPopupControl.select"));
		button.addActionListener(this);
		button.setRequestFocusEnabled(false);
	}
	
	public void addChangeListener(ChangeListener listener) {
		this.listener = listener;	
	}

	/**
	 * Clears the listener whatever argument is passed, since only one is ever kept.
	 */
	public void removeChangeListener(ChangeListener listener) {	
		this.listener = null;		
	}

	public Object getValue() {	
		return value;	
	}

	public void setValue(Object newValue){
		value = (String) newValue;
		// Programmatic changes notify the listener just as dialog edits do.
		fireStateChanged();
	}
	
	private void fireStateChanged() {
		if (listener != null) {
			listener.stateChanged(new ChangeEvent(this));
		}		
	}
	
	public Component getPane() {
		return button;
	}
	
	public void actionPerformed(ActionEvent event) {
		InputElement element = InputElements.createStringInput();
		element.setValue(stdListToUserList(value));
		String userInput = (String) InputDialog.getUserInput(button, Language.getText("StringListPopupControl.input-html-element-list"), element);
		
		// A cancelled dialog returns null, which leaves the value and the listener untouched.
		if (userInput != null && !userInput.equals(value)) {
			value = userListToStdList(userInput);
			fireStateChanged();	
		}				
	}
		
	private static String stdListToUserList(String s) {
		return s.replace('|', ' ');		
	}
	
	/**
	 * Each run of spaces or tabs collapses to one '|', so "a  b\tc" becomes "a|b|c". Leading or
	 * trailing blanks still yield a '|', so " a" gives "|a".
	 */
	private static String userListToStdList(String s) {
		int position = 0, length = s.length();
		StringBuffer sb = new StringBuffer(length);
		
		while (position < length) {
			char ch = s.charAt(position++);
		
			if (isWhitespace(ch)) {
				sb.append('|');
			
				while (position < length) {
					if (isWhitespace(s.charAt(position))) {
						position++;
					} else {
						break;	
					}
				}	
			} else {
				sb.append(ch);	
			}
		}
		
		return sb.toString();		
	}
	
	private static boolean isWhitespace(int ch) {
		return ((ch == ' ') || (ch == '\t'));	
	}
}
