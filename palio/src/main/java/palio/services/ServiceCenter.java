package palio.services;

/**
 * Commands of the "palio.commons" service: VERSION answers the server version (a String),
 * INSTANCES the instance names (a String[]); both are allowed anonymously. PASSWD comes as
 * {PASSWD, DesignerUser(login, instance), oldPassword or null, newPassword} and is answered with
 * the confirmation or a Throwable.
 */
public final class ServiceCenter{

	/**
	 * Command keys sent to "palio.commons". The class comment gives the shape of each request and
	 * answer.
	 */
	public static final String COMMONS_VERSION = "palio.commons.version";
	public static final String COMMONS_INSTANCES = "palio.commons.instances";
	public static final String COMMONS_PASSWD = "palio.commons.passwd";

	private ServiceCenter(){
	}
}
