/*
 * Looks up user-visible texts in the application's resource bundle, optionally formatting them
 * with MessageFormat. A missing key or bad pattern is logged as a warning, and the key itself is
 * returned as the text.
 */
package solvitix.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

public class Language
{
    /**
     * Loaded once when the class initializes; if the bundle is missing, class initialization
     * fails.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle ("solvitix/text/application");
    
    // -- API --------------------------------------------------------------
    
    public static final String SPACE = " ";
        
    public static String getText (String key)
    {
        try
        {
            return bundle.getString (key);
        }
        catch (MissingResourceException e)
        {
            warn ("bundle-missing", key);
            // Returning the key keeps the interface usable and makes the missing entry visible on
            // screen.
            return key;
        }
    }
    
    public static String getText (String key, String... params)
    {
        try
        {
            // For example, a pattern "Delete {0}?" with parameter "draft" gives "Delete draft?". A
            // malformed pattern throws IllegalArgumentException, which is handled below.
            return MessageFormat.format (bundle.getString (key), (Object[]) params);
        }
        catch (MissingResourceException e)
        {
            warn ("bundle-missing", key);
        }
        catch (IllegalArgumentException e)
        {
            warn ("bundle-invalid", key);
        }
        
        return key;
    }
    
    // -- Private ----------------------------------------------------------

    private static void warn (String error, String key)
    {
        // The warning carries the bundle-qualified key and the default locale. It goes through
        // DesignerLogger, so it must be initialized before any lookup fails.
        DesignerLogger.getFeedbackLogger ().log (Level.WARNING, error, 
            new String[] { "solvitix/text/application:" + key, Locale.getDefault ().toString () }
        );
    }
}
