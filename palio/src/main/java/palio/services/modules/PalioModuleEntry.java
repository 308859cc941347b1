package palio.services.modules;

import java.io.Serializable;

/**
 * A module of the server, as "palio.modules" lists them.
 */
public class PalioModuleEntry implements Serializable{

	/**
	 * Public final fields. The class is Serializable, so changing fields changes the serialized
	 * form.
	 */
	public final String name;
	public final String className;
	public final String version;

	public PalioModuleEntry(String name, String className, String version){
		this.name = name;
		this.className = className;
		this.version = version;
	}
}
