package palio.services.users;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * A designer of an instance, with the roles of DesignerRoles that were granted to them.
 */
public class DesignerUser extends PalioUser{

	private final String name;
	private final TreeSet<String> roles;

	/**
	 * @param name display name, null for the login
	 * @param roles null for none
	 */
	public DesignerUser(String login, String instance, String name, Set<String> roles){
		super(login, instance);
		this.name = name;
		// Copies into a sorted set, so later changes to the caller's set do not show and roles
		// iterate in alphabetical order.
		this.roles = roles == null ? new TreeSet<String>() : new TreeSet<String>(roles);
	}

	public String getName(){
		return name != null ? name : getLogin();
	}

	public Set<String> getRoles(){
		// A read-only view; callers cannot change the granted roles.
		return Collections.unmodifiableSet(roles);
	}
}
