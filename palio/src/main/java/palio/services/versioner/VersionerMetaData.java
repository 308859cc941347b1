package palio.services.versioner;

import java.util.Date;

import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.std.SimplePool;

/**
 * Pools of "palio.versioner.sql" and "palio.versioner.source.sql": the version tree and the files
 * of each version (a file with a "diff-version" is an update from that version). Files are made,
 * dropped and run through "palio.versioner.files".
 */
public class VersionerMetaData extends OmeaMetaData{

	/**
	 * Created when the class loads; the pool definitions are shared by all callers.
	 */
	private static final VersionerMetaData instance = new VersionerMetaData();

	public static VersionerMetaData getInstance(){
		return instance;
	}

	private VersionerMetaData(){
		// "parent" points to another version, which builds the version tree.
		addPool(new SimplePool("versions")).addAttribute("name", String.class).addAttribute("description", String.class)
			.addAttribute("create-date", Date.class).addReference("parent", "versions");
		// "version" is the version a file belongs to. A set "diff-version" marks the file as an
		// update from that version.
		addPool(new SimplePool("files")).addAttribute("create-date", Date.class).addReference("version", "versions")
			.addReference("diff-version", "versions");
	}
}
