/*
 * Drives the desktop program's lifecycle, and init must run before start because it loads the
 * parameters, the global preferences, the UI defaults, the look and feel and the hot keys that
 * later steps read. start wires a workspace listener and shows the main frame. startLogon builds a
 * session from a source and begins its login; when that session starts, the listener makes it the
 * active workspace context. exit saves the profile and home state and ends the JVM only after
 * every workspace agrees to close.
 */
package solvitix;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import javax.swing.SwingUtilities;

import solvitix.main.GlobalHotKeys;
import solvitix.main.MainFrame;
import solvitix.project.ProfileExchanger;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.gui.CommonUIManager;
import palio.application.session.CommonsSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.SessionListener;
import palio.application.session.SessionSource;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.Messages;

import torn.dynamic.Dynamic;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.util.FileFormatException;

public class Application
{
   private static void initPreferences()
   {
      try
      {
         URL prefsDefResource = Main.class.getResource("/solvitix/preferences-definition.xml");
         PreferencesExchanger exchanger = PreferencesExchanger.getGlobalInstance();
         exchanger.setLenient(true);
         // The preferences built from the bundled definition become the global instance that later
         // code, such as LookAndFeelHandler, reads through Preferences.getGlobalInstance.
         Preferences.setGlobalInstance(exchanger.loadPreferencesMetaData(prefsDefResource.openStream()).createPreferences());
      }
      catch (FileFormatException ex)
      {
         // Both format and I/O failures become an InternalError, so startup cannot go on without
         // the preferences definition.
         throw new InternalError("Loading preferences definition failed : " + ex);
      }
      catch (IOException ex)
      {
         throw new InternalError("Loading preferences definition failed : " + ex);
      }

      // Runs only after the global preferences instance has been installed above.
      ProfileExchanger.loadProfile();
   }


   public static void init()
   {
      // Order matters: parameters come first, then preferences, because installLookAndFeel reads
      // the global preferences node set up by initPreferences.
      Globals.initParameters();
      initPreferences();
      CommonUIManager.initGUI();
      LookAndFeelHandler.installLookAndFeel();
      GlobalHotKeys.installFeatures();
   }


   public static void start()
   {
      // The listener is registered before the frame is shown and before any logon can start, so no
      // session added later is missed.
      manageSessionSwitching();

      MainFrame.getInstance().show();
   }


   public static void maybeExit()
   {
      if (Messages.confirm(null, Language.getText("app.confirm-exit")))
         exit();
   }


   public static void exit()
   {
      // A false result from closeAll cancels the whole exit, leaving profile and home data unsaved
      // and the JVM running.
      if (!WorkspaceManager.closeAll())
         return;
      ProfileExchanger.saveProfile();
      Home.saveAll();
      System.exit(0);
   }


   /**
    * Creates the necessary linkage between the workspace and components
    * which show project's details.
    */
   private static void manageSessionSwitching()
   {
      // One instance serves as both workspace and session listener: it subscribes to each session
      // the workspace adds and reacts to that session's start and finish.
      class Handler implements WorkspaceListener, SessionListener
      {
         public void sessionAdded(final CommonsSession project)
         {
            // Registering on the session itself is needed because the start and finish callbacks
            // come from the session, not from the workspace.
            project.addSessionListener(this);

            /* the session may already be connected */
            if (project.isConnected())
               sessionStarted(project);
         }


         public void sessionRemoved(CommonsSession project)
         {
            project.removeSessionListener(this);
         }


         public void activeSessionChanged(CommonsSession oldProject, CommonsSession newProject)
         {
            /* not used */
         }


         /**
          * Setting the active context is queued on the event dispatch thread, so it runs after
          * this callback returns, while the mode branch below runs at once.
          */
         public void sessionStarted(final CommonsSession project)
         {
            /* activate the context later, on the event dispatch thread */
            SwingUtilities.invokeLater(
                  new Runnable()
                  {
                     public void run()
                     {
                        WorkspaceManager.setActiveContext(project);
                     }
                  }
            );

            // In the "run_test" mode a class named by the debug.test_base_class parameter is
            // created and run instead of showing the frame; any other mode only makes sure the
            // main frame is visible.
            if ("run_test".equals(Globals.getStringParameter("application.mode")))
            {
               Runnable base = (Runnable) Dynamic.instantiate(Globals.getStringParameter("debug.test_base_class"), Runnable.class);
               base.run();
            }
            else
            {
               MainFrame mainFrame = MainFrame.getInstance();

               if (!mainFrame.isVisible())
                  mainFrame.show();
            }
         }


         /**
          * Clears the active context directly rather than through invokeLater, unlike
          * sessionStarted.
          */
         public void sessionFinished(CommonsSession project)
         {
            WorkspaceManager.setActiveContext(null);
         }


         public void connectionEstablished(CommonsSession project)
         {
            /* unused */
         }


         public void connectionLost(CommonsSession project, Exception reason)
         {
            /* unused */
         }
      }

      WorkspaceManager.addWorkspaceListener(new Handler());
   }


   public static void closeSessionWithConfirm(Component parent, Session session)
   {
      String message = Language.getText("sessions.close-confirm", session.getName());

      if (Messages.confirm(parent, message))
         session.closeSession();
   }


   public static void openSession(String host, int port, String serviceName)
   {
      // The two null arguments leave the first two source fields unset; Main fills the first one
      // with the user name from its target.
      startLogon(new DefaultSessionSource(null, null, host, port, serviceName));
   }


   public static void startLogon(SessionSource info)
   {
      Session s;
      try
      {
         // Any construction failure is shown to the user and stops the logon, so nothing is
         // attached to the workspace in that case.
         s = new Session(info);
      }
      catch (Exception e)
      {
         Messages.showErrorMessage(null, e);
         return;
      }

      // The workspace registration listener is attached before startLogon so that it can observe
      // the first successful login.
      s.addSessionListener(WorkspaceManager.registerOnFirstLogin);

      s.startLogon();
   }


} /* end of class Application */
