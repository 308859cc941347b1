package palio.application.util;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.errors.OmeaException;

/**
 * Completes a newly created object before it is committed.
 */
public interface OmeaObjectSetup{

	/**
	 * Runs after the form values are written and before makePermanent. Throwing rolls the creation
	 * back.
	 */
	public void performAction(OmeaObject object) throws OmeaException;
}
