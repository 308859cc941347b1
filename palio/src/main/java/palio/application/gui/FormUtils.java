package palio.application.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.ListModel;

import torn.delegate.SelectionDelegate;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupProxy;

/**
 * Adds fields to a form together with their validators.
 */
public final class FormUtils{

	/**
	 * Rows of the text areas.
	 */
	private static final int TEXT_AREA_ROWS = 4;

	private FormUtils(){
	}

	/**
	 * Adds the field, then a not-null check if mandatory and always a length limit.
	 */
	public static void addStringField(StandardForm form, String name, String label, boolean mandatory, int maxChars){
		form.addStringField(name, label);
		addValidators(form, name, mandatory, maxChars);
	}

	public static void addTextAreaField(StandardForm form, String name, String label, boolean mandatory, int maxChars){
		form.addTextAreaField(name, label, TEXT_AREA_ROWS, maxChars);
		addValidators(form, name, mandatory, maxChars);
	}

	/**
	 * A drop-down list of the choices with the button beside it.
	 */
	public static void addChoiceField(StandardForm form, String name, String label, boolean mandatory, ListModel choices, Component button){
		form.addChoiceField(name, label, choices, button);
		// Choice fields get only the not-null check, with no length limit.
		if(mandatory) form.addFieldValidator(name, FieldValidators.notNull());
	}

	/**
	 * A small button popping up the proxy's SelectionFrame on the field's value; the object picked
	 * there goes into the field as a user edit.
	 */
	public static Component createChoiceButton(final StandardForm form, final String fieldName, final WindowPopupProxy selectionProxy){
		// The spaces widen the small button around the dots.
		final JButton button = new JButton("  ...  ");
		// Clicking leaves focus in the form.
		button.setRequestFocusEnabled(false);
		// Decorated once per button. Every pick from the popup goes into the field via
		// setFieldAsUser.
		final WindowPopupProxy proxy = WindowPopupManager.decorateProxy(selectionProxy, new SelectionDelegate(){
			public void objectSelected(Object object){
				form.setFieldAsUser(fieldName, object);
			}
		});
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The proxy's window must be a SelectionFrame, or this cast fails.
				SelectionFrame frame = (SelectionFrame) proxy.getWindow();
				frame.setParentFrameFromComponent(button);
				// The field's current value is preselected in the popup.
				frame.setSelectedObject(form.getField(fieldName));
				GUIUtils.centerOn(frame, button);
				proxy.popupWindow();
			}
		});
		return button;
	}

	private static void addValidators(StandardForm form, String name, boolean mandatory, int maxChars){
		if(mandatory) form.addFieldValidator(name, FieldValidators.notNull());
		// Added even for optional fields.
		form.addFieldValidator(name, FieldValidators.maxChars(maxChars));
	}
}
