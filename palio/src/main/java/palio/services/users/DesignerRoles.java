package palio.services.users;

/**
 * The roles a designer user can be granted (a role's systemId).
 */
public final class DesignerRoles{

	/**
	 * The values stored as systemId in the "designer-roles" pool.
	 */
	public static final String[] ALL = {"designer", "task-manager", "versioner", "versioner-readonly"};

	private DesignerRoles(){
	}
}
