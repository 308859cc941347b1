/*
 * Loads and saves the global Preferences as profile.xml in a .solviTix folder under the user's
 * home directory, through the global PreferencesExchanger. Both methods report errors through
 * Messages instead of throwing them.
 */
package solvitix.project;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import palio.application.util.Messages;

import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.util.FileFormatException;

/**
 * Util for saving and loading preference.
 */
public class ProfileExchanger
{


    /**
     * Loads global profile.
     */
    public static void loadProfile()
    {
        try
        {
            // Both load and save use the user.home property to find the profile.
            final File userHomeDirectory = new File(System.getProperty("user.home"));
            final File configDirectory = new File(userHomeDirectory, ".solviTix");
            // No config folder means no saved profile yet, so loading stops silently and the
            // current preferences stay unchanged.
            if (!configDirectory.exists())
            {
                return;
            }

            final File profile = new File(configDirectory, "profile.xml");
            // A missing profile file is likewise not an error.
            if (profile.exists())
            {
                final InputStream input =
                        new BufferedInputStream(new FileInputStream(profile));
                try
                {
                    PreferencesExchanger.getGlobalInstance().loadPreferences(
                            Preferences.getGlobalInstance(), input);
                }
                finally
                {
                    // Closing in finally releases the file even when parsing fails.
                    input.close();
                }
            }
        }
        catch (FileFormatException e)
        {
            // A format error shows the nested exception's message after a fixed prefix.
            Messages.showErrorMessage("Wrong file format : " + e.getNestedException().getMessage());
        }
        catch (IOException e)
        {
            Messages.showErrorMessage(null, e);
        }
    }


    /**
     * Saves global profile.
     */
    public static void saveProfile()
    {
        try
        {
            final File userHomeDirectory = new File(System.getProperty("user.home"));
            final File configDirectory = new File(userHomeDirectory, ".solviTix");
            // Creating the folder on first save lets loadProfile find the file on a later run.
            if (!configDirectory.exists())
            {
                configDirectory.mkdir();
            }

            final File profile = new File(configDirectory, "profile.xml");
            if (!profile.exists())
            {
                profile.delete();
            }

            // Closing flushes the buffered XML to the file, even if storing fails partway, and
            // releases the file even if that flush fails; a store error stays the one reported.
            try (final OutputStream output
                    = new BufferedOutputStream(new FileOutputStream(profile)))
            {
                // FileOutputStream creates or truncates profile.xml, so each save replaces the
                // whole previous profile.
                PreferencesExchanger.getGlobalInstance().storePreferences(
                        Preferences.getGlobalInstance(), output);
            }
        }
        catch (IOException e)
        {
            // Failures are shown to the user and not rethrown, so the caller cannot tell whether
            // saving worked.
            Messages.showErrorMessage(null, e);
        }
    }

}
