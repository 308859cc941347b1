package palio.application.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Texts of the framework, read from the bundle palio/application/text/commons.
 */
public final class CommonsLanguage{

	private static final String BUNDLE = "palio/application/text/commons";

	private CommonsLanguage(){
	}

	/**
	 * A missing key logs a warning and returns the key itself. The bundle is looked up on every
	 * call, so the locale chosen at startup applies even to texts asked for before it was set.
	 */
	public static String getText(String key){
		try{
			// getBundle resolves against Locale.getDefault() at each call.
			return ResourceBundle.getBundle(BUNDLE).getString(key);
		}catch(MissingResourceException e){
			Logger.getLogger("feedback.palio").log(Level.WARNING, "missing text " + BUNDLE + ":" + key + " (" + Locale.getDefault() + ")");
			return key;
		}
	}

	/**
	 * Formats the text with MessageFormat; a malformed pattern returns the key.
	 */
	public static String getText(String key, String... params){
		try{
			// The cast passes params as the argument array rather than as one element. A missing
			// key is formatted as the pattern itself.
			return MessageFormat.format(getText(key), (Object[]) params);
		}catch(IllegalArgumentException e){
			// MessageFormat throws IllegalArgumentException for a malformed pattern.
			return key;
		}
	}
}
