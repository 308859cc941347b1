/*
 * Starts the designer once per JVM, with a server running in this JVM, and gives tests helpers to
 * run code on the Swing event thread, poll for conditions, find windows, option panes and
 * components, and click buttons. Tests call start first, directly or through port or logOn. The
 * blocking helpers go through onEdt, which uses invokeAndWait, so they must be called from a test
 * thread and not from the event thread. waitFor underlies window, answer and logOn, so each of
 * them gives up after twenty seconds.
 */
package solvitix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import palio.application.Home;
import palio.application.session.DefaultSessionSource;
import palio.application.session.WorkspaceManager;
import palio.application.util.LocaleSelection;

import solvitix.project.Session;
import solvitix.util.DesignerLogger;

import standin.server.Seed;
import standin.server.StandInServer;

import torn.stdframe.LoginDialog;
import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

/**
 * The designer as Main starts it, against a server stand-in started in this JVM on a free port;
 * started once for all tests, with user.home pointing at a folder of the build (see the pom).
 */
public final class RunningDesigner {

   public static final String INSTANCE = "demo";

   /**
    * Stays null until the first start; the method is synchronized, so the server and application
    * are created only once even if tests call it together.
    */
   private static StandInServer server;

   private RunningDesigner() {
   }

   public static synchronized int start() throws Exception {
      if (server == null) {
         // Port 0 lets the system pick a free port; getPort then reports the one actually bound.
         server = new StandInServer(0, Seed.defaultSeed());
         server.start();
         // Title, home directory, image resources, locale and logger are global and are set before
         // Application.init and start; a later call to start skips all of them and only returns
         // the port.
         Home.setApplicationTitle("jPalio Designer");
         Home.setHomeDirectory(new File(System.getProperty("user.home"), ".torn/solvitix"));
         ResourceManager.addResourcePool(new SimpleImageResourcePool(Main.class.getClassLoader(), "/solvitix/images"));
         LocaleSelection.selectLocaleAtStartup();
         DesignerLogger.initialize();
         Application.init();
         Application.start();
      }
      return server.getPort();
   }

   public static int port() throws Exception {
      return start();
   }

   /** Logs on through the login dialog, as the target= argument does, and waits for the active session. */
   public static Session logOn(String login, String password) throws Exception {
      int port = start();
      // The session active before the logon is kept, so the wait below ends only when a different
      // session has become active.
      Object before = onEdt(() -> WorkspaceManager.getActiveSession());
      // Queued rather than run with onEdt, because the logon opens a modal dialog that would block
      // invokeAndWait.
      SwingUtilities.invokeLater(() -> Application.startLogon(new DefaultSessionSource(login, null, "localhost", port, INSTANCE)));
      LoginDialog dialog = window(LoginDialog.class, d -> true);
      onEdt(() -> {
         dialog.setPassword(password);
         click(dialog, "OK");
      });
      waitFor(() -> {
         Object s = WorkspaceManager.getActiveSession();
         // Compares by identity with the earlier session, and also requires a Session that reports
         // it is connected.
         return s != before && s instanceof Session && ((Session) s).isConnected();
      }, "session of " + login);
      return (Session) WorkspaceManager.getActiveSession();
   }

   public static void waitFor(BooleanSupplier condition, String what) throws Exception {
      long end = System.currentTimeMillis() + 20000;
      // The condition is checked on the event thread every 50 ms, until it holds or the 20000 ms
      // deadline set above has passed.
      while (!onEdt(condition::getAsBoolean)) {
         if (System.currentTimeMillis() > end)
            throw new AssertionError("timed out waiting for " + what);
         Thread.sleep(50);
      }
   }

   public static void onEdt(Runnable r) throws Exception {
      onEdt(() -> {
         r.run();
         return null;
      });
   }

   public static <T> T onEdt(Callable<T> c) throws Exception {
      AtomicReference<T> result = new AtomicReference<>();
      AtomicReference<Exception> error = new AtomicReference<>();
      // Exceptions thrown by c are caught on the event thread and rethrown here, so the test sees
      // the original exception.
      SwingUtilities.invokeAndWait(() -> {
         try {
            result.set(c.call());
         } catch (Exception e) {
            error.set(e);
         }
      });
      if (error.get() != null)
         throw error.get();
      return result.get();
   }

   /** Runs r later on the event thread: for actions that open modal dialogs. */
   public static void later(Runnable r) {
      // invokeLater returns at once, so the test thread stays free to answer the dialog that r
      // opens.
      SwingUtilities.invokeLater(r);
   }

   /** Waits for a showing window of the given type that the test accepts. */
   public static <T extends Window> T window(Class<T> type, Predicate<T> accept) throws Exception {
      AtomicReference<T> found = new AtomicReference<>();
      waitFor(() -> {
         // Takes the first matching window in the order Window.getWindows returns them.
         for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing() && accept.test(type.cast(w))) {
               found.set(type.cast(w));
               return true;
            }
         return false;
      }, type.getSimpleName());
      return found.get();
   }

   /** Waits for an option pane showing a message that contains text; returns the message. */
   public static String answer(String text, Object option) throws Exception {
      AtomicReference<JOptionPane> pane = new AtomicReference<>();
      // Accepts any showing window that contains an option pane whose message includes text.
      window(Window.class, w -> {
         JOptionPane p = find(w, JOptionPane.class, o -> String.valueOf(o.getMessage()).contains(text));
         pane.set(p);
         return p != null;
      });
      String message = String.valueOf(pane.get().getMessage());
      onEdt(() -> {
         // Sets the chosen value, then disposes the dialog, so the code that showed the pane gets
         // that value as the answer.
         pane.get().setValue(option);
         SwingUtilities.getWindowAncestor(pane.get()).dispose();
      });
      return message;
   }

   public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> accept) {
      List<T> all = findAll(root, type);
      for (T c : all)
         if (accept.test(c))
            return c;
      return null;
   }

   /**
    * Walks the tree depth first, adding root before its children, so find returns the first match
    * in that order.
    */
   public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
      List<T> result = new ArrayList<>();
      if (type.isInstance(root))
         result.add(type.cast(root));
      for (Component c : root.getComponents())
         if (c instanceof Container)
            result.addAll(findAll((Container) c, type));
         else if (type.isInstance(c))
            result.add(type.cast(c));
      return result;
   }

   /** Clicks the button whose text is text. */
   public static void click(Container root, String text) {
      // Matches the button text exactly; doClick(0) presses and releases it with no delay.
      AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText()));
      if (b == null)
         throw new AssertionError("no button " + text);
      b.doClick(0);
   }
}
