package palio.application.util;

import torn.gui.form.Form;
import torn.omea.framework.errors.OmeaException;

/**
 * Prepares a creation form before it is shown.
 */
public interface FormSetup{

	/**
	 * Runs before the form is shown. An OmeaException aborts the creation and is shown as an
	 * error.
	 */
	public void setupForm(Form form) throws OmeaException;
}
