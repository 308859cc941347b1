package palio.application.session;

/**
 * Where a session connects and with which default credentials.
 */
public interface SessionSource{

	/**
	 * Display and identity name, login@host[:port]/instance with port 5465 left out.
	 */
	public String getName();

	/**
	 * May be null, as DefaultSessionSource allows; so may the password.
	 */
	public String getDefaultLogin();

	public String getDefaultPassword();

	public String getHost();

	public int getPort();

	public String getInstance();
}
