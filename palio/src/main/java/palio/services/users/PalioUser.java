package palio.services.users;

import java.io.Serializable;

/**
 * The user a connection is authorized as (the server's answer to CallCases.getAuthorizedUser).
 */
public abstract class PalioUser implements Serializable{

	private final String login;
	private final String instance;

	/**
	 * Neither value is checked; subclasses pass them through as received.
	 */
	protected PalioUser(String login, String instance){
		this.login = login;
		this.instance = instance;
	}

	public String getLogin(){
		return login;
	}

	public String getInstance(){
		return instance;
	}
}
