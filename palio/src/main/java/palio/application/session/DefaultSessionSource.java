/*
 * Holds a fixed server address, instance and optional default credentials, and derives the display
 * name from them. For example, login "admin", host "db", port 5466 and instance "main" give
 * "admin@db:5466/main". With port 5465 the name is "admin@db/main". A null or empty login drops
 * the "admin@" part.
 */
package palio.application.session;

/**
 * An immutable session source; login and password may be null.
 */
public class DefaultSessionSource implements SessionSource{

	/**
	 * The port that getName leaves out of the name.
	 */
	public static final int DEFAULT_PORT = 5465;

	private final String login;
	private final String password;
	private final String host;
	private final int port;
	private final String instance;

	public DefaultSessionSource(String login, String password, String host, int port, String instance){
		this.login = login;
		this.password = password;
		this.host = host;
		this.port = port;
		this.instance = instance;
	}

	public String getName(){
		StringBuilder name = new StringBuilder();
		if(login != null && login.length() > 0) name.append(login).append('@');
		name.append(host);
		// Any port except this one is shown after a colon.
		if(port != DEFAULT_PORT) name.append(':').append(port);
		return name.append('/').append(instance).toString();
	}

	public String getDefaultLogin(){
		return login;
	}

	public String getDefaultPassword(){
		return password;
	}

	public String getHost(){
		return host;
	}

	public int getPort(){
		return port;
	}

	public String getInstance(){
		return instance;
	}

	public String toString(){
		return getName();
	}
}
