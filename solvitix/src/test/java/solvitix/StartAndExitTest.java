/*
 * Checks start-up and exit. One test runs Main in a separate JVM with its own home directory and
 * arguments; it expects the bad arguments to be warned about and a profile to be written on exit.
 * The others use the shared designer to check the main window with no active session, that
 * refusing the exit question writes no profile, and that a loaded profile restores saved
 * preferences.
 */
package solvitix;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.StartDriver.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import palio.application.session.WorkspaceManager;

import solvitix.main.MainFrame;
import solvitix.project.ProfileExchanger;

import torn.prefs.Preferences;

/** Start with name=value arguments, the main window, Exit and the profile. */
class StartAndExitTest {

   /** Runs Main as the command line does, then App > Exit once it has started. */
   public static class MainThenExit {
      public static void main(String[] args) throws Exception {
         Main.main(args);
         // Queued on the event thread after Main has returned, so it runs behind the work that
         // start-up queued before it.
         SwingUtilities.invokeLater(Application::exit);
      }
   }

   @Test
   void mainSkipsBadArgumentsAndTargetWithAWarningAndExitSavesTheProfile() throws Exception {
      // A separate home keeps this JVM's profile away from the one the shared designer uses.
      File home = new File("target/home-main");
      File profile = new File(home, ".solviTix/profile.xml");
      // Deleted first, so the final isFile check shows that this run's exit wrote it.
      profile.delete();
      // Uses the same Java and class path as the tests, turns on assertions, and merges error
      // output into the captured output.
      Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-ea",
            "-Duser.home=" + home.getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
            MainThenExit.class.getName(), "bad-argument", "application.mode=multiple-sites", "target=bob@srv:5465").redirectErrorStream(true).start();
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      // Drains the output while the child runs, so a full pipe cannot stall it; joined after exit
      // so the text is complete.
      Thread reader = new Thread(() -> {
         try {
            p.getInputStream().transferTo(output);
         } catch (Exception e) {
         }
      });
      reader.start();
      assertTrue(p.waitFor(60, TimeUnit.SECONDS), "Main did not exit");
      reader.join();
      assertEquals(0, p.exitValue(), output.toString());
      assertTrue(output.toString().contains("WARNING: Invalid command line argument: bad-argument"), output.toString());
      assertTrue(output.toString().contains("WARNING: Invalid command line argument: target=bob@srv:5465"), output.toString());
      assertTrue(profile.isFile());
   }

   @Test
   void mainWindowWithoutActiveSessionShowsSessionsAndPreferences() throws Exception {
      start();
      // Clears the active context so the main window shows its no-session state.
      onEdt(() -> WorkspaceManager.setActiveContext(null));
      assertEquals("jPalio Designer", onEdt(() -> MainFrame.getInstance().getTitle()));
      assertEquals(Arrays.asList("Sessions", "Preferences"), moduleBar());
   }

   @Test
   void exitRefusedSavesNothingAndTheSavedProfileIsLoaded() throws Exception {
      start();
      File profile = new File(System.getProperty("user.home"), ".solviTix/profile.xml");
      profile.delete();
      later(Application::maybeExit);
      answer("Do you really want to exit the designer?", JOptionPane.NO_OPTION);
      // An empty task queued behind the refusal returns only after earlier events have run, so the
      // check below sees their effect.
      onEdt(() -> {
      });
      assertFalse(profile.exists());

      Preferences javadoc = Preferences.getGlobalInstance().node("/javadoc");
      // Preferences are global to the JVM, so the old value is kept and put back in the finally
      // block.
      Object before = javadoc.get("javadoc-base");
      try {
         javadoc.put("javadoc-base", "http://saved/");
         ProfileExchanger.saveProfile();
         javadoc.put("javadoc-base", "http://changed/");
         // Loading the profile saved before the change must bring back the saved value.
         ProfileExchanger.loadProfile();
         assertEquals("http://saved/", javadoc.getString("javadoc-base"));
      } finally {
         javadoc.put("javadoc-base", before);
         profile.delete();
      }
   }
}
