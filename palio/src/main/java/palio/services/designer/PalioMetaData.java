/*
 * Declares the pool schema of the designer SQL service once, in a singleton built when the class
 * loads. The constructor registers each pool through addPool and chains its attributes with their
 * Java types and its references by the target pool's name; named adds the shared name and
 * description attributes first. Pools are linked by plain references such as an object's type, by
 * same-key references from objects and media to the pools holding their tag and content, and by
 * PairPool pools between pages, privs and roles.
 */
package palio.services.designer;

import java.math.BigInteger;
import java.util.Date;

import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;

/**
 * Pools of the "palio.designer.sql" service. Keys are Long; "objects" and "media" own the row with
 * the same key in "object tags" and "media contents".
 */
public class PalioMetaData extends OmeaMetaData{

	/**
	 * Built when the class loads, so getInstance returns this one fully built schema to every
	 * caller.
	 */
	private static final PalioMetaData instance = new PalioMetaData();

	public static PalioMetaData getInstance(){
		return instance;
	}

	private PalioMetaData(){
		// A type refers to another row of types as its parent.
		named("types").addAttribute("code", String.class).addReference("parent", "types");
		named("objects").addAttribute("code", String.class).addAttribute("compression", Boolean.class)
			.addReference("type", "types").addSameKeyReference("tag", "object tags");
		// object tags holds only the content; its rows are reached through an object's tag
		// reference with the same key.
		addPool(new SimplePool("object tags")).addAttribute("content", String.class);
		addPool(new SimplePool("sticky notes")).addAttribute("text", String.class).addAttribute("color", String.class)
			.addAttribute("position", Integer.class).addReference("object", "objects");
		addPool(new SimplePool("pages")).addAttribute("name", String.class).addAttribute("code", String.class)
			.addAttribute("protected", Boolean.class).addAttribute("noChecksum", Boolean.class).addAttribute("binary", Boolean.class)
			.addReference("type", "types").addReference("mimeType", "mime types").addReference("header", "objects")
			.addReference("body", "objects");
		addPool(new SimplePool("mime types")).addAttribute("name", String.class).addAttribute("value", String.class);
		named("media").addAttribute("code", String.class).addAttribute("fileName", String.class)
			.addAttribute("lastUpdated", Date.class).addAttribute("docSize", BigInteger.class).addReference("type", "types")
			.addReference("mimeType", "mime types").addSameKeyReference("content", "media contents");
		addPool(new SimplePool("media contents")).addAttribute("content", byte[].class);
		named("privs");
		named("roles").addAttribute("displayName", String.class);
		// The arguments are the pool name, then a field name and its target pool for each of the
		// two sides.
		addPool(new PairPool("pages privs", "page", "pages", "priv", "privs"));
		addPool(new PairPool("privs roles", "priv", "privs", "role", "roles"));
		named("tasks").addAttribute("active", Boolean.class).addAttribute("startDate", Date.class)
			.addAttribute("period", BigInteger.class).addReference("group", "tasks-groups").addReference("object", "objects");
		named("tasks-groups");
	}

	/**
	 * A pool with a name and a description.
	 */
	private OmeaPool named(String id){
		// Each pool made here starts with name and description, and the returned pool lets the
		// caller chain its own attributes after them.
		return addPool(new SimplePool(id)).addAttribute("name", String.class).addAttribute("description", String.class);
	}
}
