/*
 * Drives the running designer through its session features: logging on with good and bad
 * passwords, the module bar each role gets, switching, disconnecting, reconnecting and refreshing
 * from the Sessions list, the Favorites and Servers tabs of the New session dialog, and the
 * password and account forms. Actions that may open a modal window go through later, the window is
 * then found with window or closed with answer, Swing state is read and changed inside onEdt, and
 * waitFor is given a condition with a label naming it. The preferences node START is shared state:
 * storeServer seeds it before any test, and the favourites and servers tests read it back to check
 * what the dialogs stored. With the OrderAnnotation orderer the one method carrying @Order runs
 * before the unannotated ones.
 */
package solvitix.modules.start;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.StartDriver.*;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import palio.application.gui.StandardFormFrame;
import palio.application.session.DefaultSessionSource;
import palio.application.session.WorkspaceManager;
import palio.application.util.ErrorTranslator;

import solvitix.Application;
import solvitix.main.MainFrame;
import solvitix.project.Session;
import solvitix.project.UserManager;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.transaction.TransactionNotice;
import torn.stdframe.LoginDialog;

/** Log on, the Sessions dialog, the Servers and Favorites tabs, your account. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SessionsTest {

   /**
    * Node holding the "servers" and "favorite-sessions" keys; tests compare its stored strings
    * with what the dialogs show.
    */
   private static final Preferences START = Preferences.userRoot().node("solviTix/start");

   /**
    * Stored servers (and none of earlier runs, where nothing listens now), one of them an IPv6 address, and a
    * favourite with no instance: the Servers and Favorites tabs load them.
    */
   @BeforeAll
   static void storeServer() throws Exception {
      // put replaces whatever an earlier run left, so only these two entries, joined by "|", are
      // stored; the second host is the IPv6 loopback, so its entry holds several colons before the
      // port.
      START.put("servers", "localhost:" + start() + "|::1:" + start());
      // A favourite with no instance after the slash; the Favorites tree shows it as
      // "ann@localhost/".
      START.put("favorite-sessions", "ann@localhost:/");
   }

   /**
    * Compared with equals against the bar's list, so both the order and the count of the names
    * must match.
    */
   private static final String[] DESIGNER_BAR = { "Objects", "Pages", "Privileges", "Roles", "Tasks", "Versions",
         "Source versions", "Sessions", "Preferences" };

   /** Types the password into the login dialog and confirms it. */
   private static LoginDialog logIn(String password) throws Exception {
      // Any login dialog matches; the password is set and OK clicked in one event-thread task, and
      // the dialog is returned so callers can check whether it shows again.
      LoginDialog dialog = window(LoginDialog.class, d -> true);
      onEdt(() -> {
         dialog.setPassword(password);
         click(dialog, "OK");
      });
      return dialog;
   }

   /**
    * The same user can log on twice in a row; the bar must follow the roles of the session logged
    * on last, three modules for admin.
    */
   @Test
   void rolesGiveTheModulesOfTheModuleBar() throws Exception {
      logOn("designer", "designer");
      waitFor(() -> moduleBar().equals(Arrays.asList(DESIGNER_BAR)), "designer's modules");
      logOn("admin", "admin");
      waitFor(() -> moduleBar().equals(Arrays.asList("Designer users", "Sessions", "Preferences")), "admin's modules");
   }

   @Test
   void wrongPasswordIsRefusedWithTheServersErrorShownAndLogged() throws Exception {
      int port = start();
      System.gc(); // the log history keeps the designer's records whatever the collector drops
      // startLogon runs through later because it brings up the login dialog that logIn then fills
      // in.
      later(() -> Application.startLogon(new DefaultSessionSource("designer", null, "localhost", port, INSTANCE)));
      LoginDialog dialog = logIn("wrong");
      // The refusal carrying the server's text is answered with OK, and the value answer returns
      // for it must read "Login failed: " followed by that text.
      assertEquals("Login failed: Wrong login or password", answer("Wrong login or password", "OK"));
      // After a refusal the same dialog comes back, so Cancel is needed to end the logon.
      waitFor(dialog::isShowing, "the login dialog again");
      onEdt(() -> click(dialog, "Cancel"));
      waitFor(() -> logHistory().contains("The session cannot be started.\n\n"
            + "torn.omea.framework.errors.OmeaException: Wrong login or password"), "logged refusal");
   }

   @Test
   void sessionsDialogSwitchesDisconnectsReconnectsAndRefreshes() throws Exception {
      Session admin = logOn("admin", "admin");
      Session designer = logOn("designer", "designer");
      onEdt(() -> {
         // A Sessions frame left visible by an earlier step is hidden first, so the frame found
         // below is the one the Alt+9 key shows.
         for (Window w : Window.getWindows())
            if (w instanceof JFrame && "Sessions".equals(((JFrame) w).getTitle()))
               w.setVisible(false);
         key(KeyEvent.VK_9, InputEvent.ALT_DOWN_MASK);
      });
      JList list = find(window(JFrame.class, f -> "Sessions".equals(f.getTitle())), JList.class, l -> true);
      select(list, admin);
      // A switch changes three things together: the active session, the first module of the bar
      // and the main frame title with the session name in brackets.
      waitFor(() -> WorkspaceManager.getActiveSession() == admin && moduleBar().get(0).equals("Designer users")
            && MainFrame.getInstance().getTitle().equals("jPalio Designer [" + admin.getName() + "]"), "switch");

      popup(list, admin);
      menuItem("Disconnect");
      // Disconnecting asks for confirmation naming the session; YES closes it.
      answer("Close the session " + admin.getName() + "?", JOptionPane.YES_OPTION);
      // With no active session only the two modules that need no session remain.
      waitFor(() -> !admin.isConnected() && WorkspaceManager.getActiveSession() == null
            && moduleBar().equals(Arrays.asList("Sessions", "Preferences")), "disconnected");

      popup(list, admin);
      menuItem("Connect");
      logIn("admin");
      // Connect on a disconnected entry opens the login dialog again, and the same Session object
      // becomes active.
      waitFor(() -> admin.isConnected() && WorkspaceManager.getActiveSession() == admin, "reconnected");

      // One-element array so the anonymous listener can raise the count; only contextOpened
      // counts.
      int[] opened = new int[1];
      designer.palio().context().addContextListener(new ContextListener() {
         public void transactionCommited(TransactionNotice notice) {
         }

         public void contextOpened() {
            opened[0]++;
         }

         public void contextClosed() {
         }
      });
      select(list, designer);
      waitFor(() -> WorkspaceManager.getActiveSession() == designer, "designer active");
      moduleButton("Tasks");
      waitFor(() -> moduleFrame("Tasks") != null, "Tasks");
      onEdt(() -> menu(moduleFrame("Tasks"), "Designer", "Refresh all data"));
      // "Refresh all data" of the Tasks frame must reopen designer's context at least once.
      waitFor(() -> opened[0] > 0, "data reloaded");
   }

   @Test
   @Order(1)
   void favoritesTakeSessionsRefuseDuplicatesOpenAndDelete() throws Exception {
      Session admin = logOn("admin", "admin");
      Session designer = logOn("designer", "designer");
      JList list = sessionsList();
      // Both sessions are added and each name must reach the stored favourites string.
      for (Session s : new Session[] { admin, designer }) {
         popup(list, s);
         menuItem("Add to favorites");
         waitFor(() -> START.get("favorite-sessions", "").contains(s.getName()), "stored " + s.getName());
      }
      popup(list, designer);
      menuItem("Add to favorites");
      // Adding designer a second time is refused with a message and stores nothing.
      answer("This session is already among the favorites.", "OK");

      later(SessionsPane::showNewConnectionDialog);
      JFrame dialog = window(JFrame.class, f -> "New session".equals(f.getTitle()));
      // Index 0 is the Favorites tab; the tree looked for is the showing one, that of the selected
      // tab.
      onEdt(() -> find(dialog, JTabbedPane.class, t -> true).setSelectedIndex(0));
      JTree tree = onEdt(() -> find(dialog, JTree.class, JTree::isShowing));
      // The seeded instance-less favourite must be listed beside the two added ones.
      waitFor(() -> rows(tree).contains(designer.getName()) && rows(tree).contains(admin.getName()) && rows(tree).contains("ann@localhost/"),
            "favorites");
      popup(tree, designer.getName());
      menuItem("Open");
      LoginDialog login = window(LoginDialog.class, d -> true);
      // Opening a favourite opens a login dialog with its login already filled in.
      assertEquals("designer", onEdt(login::getLogin));
      onEdt(() -> click(login, "Cancel"));

      for (Session s : new Session[] { admin, designer }) {
         popup(tree, s.getName());
         menuItem("Delete");
         // Deleting removes the node and the stored entry; the seeded "ann" favourite is left.
         waitFor(() -> !rows(tree).contains(s.getName()) && !START.get("favorite-sessions", "").contains(s.getName()), "deleted");
      }
      onEdt(() -> dialog.setVisible(false));
   }

   @Test
   void serversTabAddsServersWithTheirInstancesConnectsAndDeletes() throws Exception {
      int port = start();
      later(SessionsPane::showNewConnectionDialog);
      JFrame dialog = window(JFrame.class, f -> "New session".equals(f.getTitle()));
      onEdt(() -> find(dialog, JTabbedPane.class, t -> true).setSelectedIndex(1));
      JTree tree = onEdt(() -> find(dialog, JTree.class, JTree::isShowing));
      // The empty host comes first to check the form's refusal; the other two hosts must be added.
      for (String host : new String[] { "", "localhost", "127.0.0.1" }) {
         onEdt(() -> find(dialog, AbstractButton.class, b -> "Add server".equals(b.getToolTipText())).doClick(0));
         StandardFormFrame add = window(StandardFormFrame.class, f -> "Add server".equals(f.getTitle()));
         onEdt(() -> {
            add.getForm().setField("host", host);
            add.getForm().setField("port", port);
         });
         later(() -> click(add, "OK"));
         if (host.isEmpty()) {
            // An empty host is refused before anything is stored, so the form is cancelled.
            answer("Field \"Host\" must be filled in.", "OK");
            onEdt(() -> click(add, "Cancel"));
         } else
            waitFor(() -> rows(tree).contains(host + ":" + port + " (1.0-standin)"), host + " with its version");
      }
      // Holds only if start() gave storeServer the same port as here, because the ::1 entry comes
      // from there; localhost, seeded and added again, must then appear once, and the entries read
      // in character order.
      assertEquals("127.0.0.1:" + port + "|::1:" + port + "|localhost:" + port, START.get("servers", ""));

      // Expanding the localhost server loads its instances, among them "demo".
      onEdt(() -> tree.expandRow(row(tree, "localhost")));
      waitFor(() -> rows(tree).contains("demo"), "instances");
      popup(tree, "demo");
      menuItem("Connect");
      // Connect on an instance opens a login dialog with an empty login, filled with admin before
      // logIn types the password.
      LoginDialog login = window(LoginDialog.class, d -> d.getLogin().isEmpty());
      onEdt(() -> login.setLogin("admin"));
      logIn("admin");
      // The new session is named login@host:port/instance.
      waitFor(() -> WorkspaceManager.getActiveSession() != null && WorkspaceManager.getActiveSession().getName()
            .equals("admin@localhost:" + port + "/demo"), "admin session");

      for (String host : new String[] { "127.0.0.1", "::1", "localhost" }) {
         onEdt(() -> {
            tree.setSelectionRow(row(tree, host));
            find(dialog, AbstractButton.class, b -> "Remove server".equals(b.getToolTipText())).doClick(0);
         });
         // A removed server must leave no row starting with its host.
         waitFor(() -> rows(tree).stream().noneMatch(r -> r.startsWith(host)), host + " deleted");
      }
      assertEquals("", START.get("servers", ""));
      onEdt(() -> dialog.setVisible(false));
   }

   @Test
   void changePasswordChecksRepetitionAndOldPasswordAndYourAccountShowsTheUser() throws Exception {
      Session designer = logOn("designer", "designer");
      JList list = sessionsList();
      popup(list, designer);
      menuItem("Change password...");
      StandardFormFrame change = window(UserManager.PasswordChangeFrame.class, f -> true);
      String[][] tries = { { "designer", "new-one", "other", "The repeated password differs from the new one." },
            { "wrong", "new-one", "new-one", "Wrong old password" }, { "designer", "new-one", "new-one", null } };
      try {
         for (String[] t : tries) {
            onEdt(() -> {
               change.getForm().setField("old_password", t[0]);
               change.getForm().setField("password", t[1]);
               change.getForm().setField("password_repeat", t[2]);
            });
            later(() -> click(change, "OK"));
            if (t[3] != null) {
               answer(t[3], "OK");
               // After a refusal the form stays open so the next try can reuse it.
               assertTrue(onEdt(change::isShowing));
            }
         }
         waitFor(() -> !change.isShowing(), "password changed");
         // The new password must work for a fresh logon.
         logOn("designer", "new-one");
      } finally {
         try {
            // Runs whether or not the tries passed, setting designer's password back so later
            // logOn("designer", "designer") calls succeed.
            designer.changeUserPassword("designer", "new-one", "designer");
         } catch (Exception e) {
            fail(ErrorTranslator.getErrorMessage(e));
         }
      }

      popup(list, designer);
      menuItem("Your account...");
      StandardFormFrame account = window(UserManager.YourAccountFrame.class, f -> true);
      // The account form shows the session's login and user name, and OK closes it.
      assertEquals("designer", onEdt(() -> account.getForm().getField("login")));
      assertEquals(designer.getUserName(), onEdt(() -> account.getForm().getField("name")));
      onEdt(() -> click(account, "OK"));
      assertFalse(onEdt(account::isShowing));
   }
}
