package palio.services.designer;

import java.util.Date;

import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.std.SimplePool;

/**
 * Pools of the "palio.admin.sql" service: the designer users of an instance and their roles.
 * Users are created through "palio.admin.users"; passwords are not in the pool.
 */
public class PalioAdminMetaData extends OmeaMetaData{

	/**
	 * Created when the class loads, so the pools are defined once and shared by all callers.
	 */
	private static final PalioAdminMetaData instance = new PalioAdminMetaData();

	private final SimplePool users;

	public static PalioAdminMetaData getInstance(){
		return instance;
	}

	public static SimplePool users(){
		return instance.users;
	}

	private PalioAdminMetaData(){
		users = addPool(new SimplePool("users"));
		users.addAttribute("login", String.class).addAttribute("firstName", String.class).addAttribute("lastName", String.class)
			.addAttribute("createDate", Date.class).addAttribute("description", String.class);
		// A role row holds a systemId from DesignerRoles.ALL and refers to a row of "users". This
		// pool has no accessor of its own.
		addPool(new SimplePool("designer-roles")).addAttribute("systemId", String.class).addReference("user", "users");
	}
}
