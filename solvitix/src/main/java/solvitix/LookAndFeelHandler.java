/*
 * Applies the Swing look and feel named in the gui/general preferences node and keeps it in step
 * with later changes. The listener is first called directly with a null event to apply the current
 * value, then registered for the "look-and-feel" key.
 */
package solvitix;

import javax.swing.UIManager;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;

public class LookAndFeelHandler
{
   public static void installLookAndFeel()
   {
      System.setProperty("swing.metalTheme", "steel");

      final Preferences preferencesNode = Preferences.getGlobalInstance().node("gui/general");

      PreferenceChangeListener plafListener = new PreferenceChangeListener()
      {
         public void preferenceChange(PreferenceChangeEvent event)
         {
            try
            {
               // The event argument is never read, which is why the first call can pass null.
               String plafName = (String) preferencesNode.get("look-and-feel");
               String plafClass = getLookAndFeelClassName(plafName);

               /* check if already installed */

               if (plafClass.equals(UIManager.getLookAndFeel().getClass().getName()))
                  return;

               // Reached only when the chosen class differs from the current look and feel, so an
               // unchanged preference does not reinstall it.
               UIManager.setLookAndFeel(plafClass);
            }
            catch (RuntimeException ex)
            {
               // Runtime exceptions pass through unchanged; checked ones, such as an unknown
               // class, become an InternalError with no message.
               throw ex;
            }
            catch (Exception ex)
            {
               throw new InternalError();
            }
         }


         // Matches the stored name case-insensitively against the installed names, so "metal"
         // finds "Metal". When nothing matches, including a null name, the first installed look
         // and feel is used.
         String getLookAndFeelClassName(String plafName)
         {
            UIManager.LookAndFeelInfo[] plafs = UIManager.getInstalledLookAndFeels();

            for (int i = 0; i < plafs.length; i ++)
            {
               UIManager.LookAndFeelInfo info = plafs[i];

               if (info.getName().equalsIgnoreCase(plafName))
                  return info.getClassName();
            }

            return plafs[0].getClassName();
         }
      };


      plafListener.preferenceChange(null);
      preferencesNode.addPreferenceChangeListener("look-and-feel", plafListener);
   }
}
