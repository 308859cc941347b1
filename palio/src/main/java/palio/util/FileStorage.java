package palio.util;

import java.io.File;

/**
 * Names of stored files.
 */
public final class FileStorage{

	private FileStorage(){
	}

	/**
	 * The name a stored file is shown under: its name without the extension, e.g. "logo" for
	 * "logo.png".
	 */
	public static String getFileName(File f){
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps names that start with a dot whole, e.g. ".profile". A name without a dot
		// is returned unchanged.
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
