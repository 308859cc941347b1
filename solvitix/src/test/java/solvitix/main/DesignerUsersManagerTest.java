/*
 * Walks an administrator through the designer users manager: creating a user, checking the login
 * the form fills in and the warning for a mismatched password, giving the user roles and removing
 * one, then setting the password and logging on as that user. Buttons are clicked later through
 * press and ok, and modal questions are answered with answer. Each change is awaited with waitFor
 * against the stored attributes or the role list's model. The final log-on checks that only the
 * remaining role's modules show in the main frame.
 */
package solvitix.main;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.main.ManagerUi.*;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import solvitix.project.Session;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;

class DesignerUsersManagerTest {

   @Test
   void aNewUserWithRolesLogsOnAndSeesTheirModules() throws Exception {
      Session admin = logOn("admin", "admin");
      Module m = open("DS_USERS_MANAGER");
      Container pane = pane(m);
      Selector users = selector(m, "userSelector");
      // The form is expected to fill Login as "a" followed by the lower-cased last name, e.g.
      // "anowak123" for "Nowak123".
      String last = unique("Nowak"), login = "a" + last.toLowerCase();

      press(pane, "New user");
      Frame f = window(Frame.class, x -> "New user".equals(x.getTitle()));
      set(f, "First name", "Anna");
      set(f, "Last name", last);
      assertEquals(login, value(f, "Login"));
      set(f, "New password", "one");
      set(f, "Repeat new password", "two");
      ok(f, "OK");
      // The mismatched repeat is refused with a warning, and the form stays open for the corrected
      // value.
      answer("repeated password differs", JOptionPane.OK_OPTION);
      set(f, "Repeat new password", "one");
      ok(f, "OK");
      // The manager selects the new user once it is stored; the wait also reads the login back
      // from the server to be sure the selection is that user.
      waitFor(() -> users.getSelectedItem() != null && login.equals(attribute(admin.admin().context(), (OmeaObjectId) users.getSelectedItem(), "login")), "the new user selected");
      OmeaObjectId user = (OmeaObjectId) onEdt(users::getSelectedItem);
      assertEquals("Anna", attribute(admin.admin().context(), user, "firstName"));
      assertEquals(last, attribute(admin.admin().context(), user, "lastName"));

      JList<?> roles = find(pane, JList.class, x -> true);
      // A null role submits the empty form to check the required-field warning, then cancels.
      addRole(pane, null);
      addRole(pane, "task-manager");
      addRole(pane, "versioner");
      // Only task-manager and versioner are listed, because the empty attempt added nothing.
      waitFor(() -> roles.getModel().getSize() == 2, "two roles");
      Object versioner = roleOf(admin, roles, "versioner");
      onEdt(() -> roles.setSelectedValue(versioner, false));
      press(pane, "Remove role");
      answer("Delete the role", JOptionPane.YES_OPTION);
      waitFor(() -> roles.getModel().getSize() == 1, "the role removed");

      press(pane, "Change password...");
      Frame p = window(Frame.class, x -> "Change password".equals(x.getTitle()));
      ok(p, "OK");
      // Answering no to the empty-password question leaves the dialog open for a password.
      answer("The password is empty", JOptionPane.NO_OPTION);
      set(p, "New password", "secret");
      set(p, "Repeat new password", "secret");
      ok(p, "OK");
      waitFor(() -> !p.isShowing(), "the password changed");

      Session session = logOn(login, "secret");
      assertEquals(Set.of("task-manager"), session.getRoles());
      // The new user's one role shows the Tasks button but neither Objects nor Versions.
      waitFor(() -> menu("Tasks") && !menu("Objects") && !menu("Versions"), "the modules of the role");
   }

   /**
    * Opens the Add role dialog and submits role. With null it submits the field empty, answers the
    * "must be filled in" warning and cancels; otherwise it waits for the dialog to close.
    */
   private static void addRole(Container pane, String role) throws Exception {
      press(pane, "Add role");
      Dialog d = dialog("Add role");
      if (role != null)
         set(d, "Role", role);
      ok(d, "OK");
      if (role == null) {
         answer("must be filled in", JOptionPane.OK_OPTION);
         ok(d, "Cancel");
         return;
      }
      waitFor(() -> !d.isShowing(), "the role " + role);
   }

   /**
    * Scans the role list on the event thread for the entry whose stored systemId equals systemId,
    * returning null if none matches.
    */
   private static Object roleOf(Session admin, JList<?> roles, String systemId) throws Exception {
      return onEdt(() -> {
         for (int i = 0; i < roles.getModel().getSize(); i++)
            if (systemId.equals(attribute(admin.admin().context(), (OmeaObjectId) roles.getModel().getElementAt(i), "systemId")))
               return roles.getModel().getElementAt(i);
         return null;
      });
   }

   /** Whether the main frame shows the button of the module named. */
   private static boolean menu(String name) {
      AbstractButton b = find(MainFrame.getInstance(), AbstractButton.class, x -> name.equals(x.getText()));
      // A button that is found but not showing does not count.
      return b != null && b.isShowing();
   }
}
