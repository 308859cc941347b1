package palio.services.users;

/**
 * The administrator of an instance: manages its designer users only.
 */
public class AdminUser extends PalioUser{

	/**
	 * Holds nothing beyond login and instance. The type itself marks the administrator.
	 */
	public AdminUser(String login, String instance){
		super(login, instance);
	}
}
