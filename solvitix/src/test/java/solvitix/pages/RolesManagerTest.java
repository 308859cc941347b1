/*
 * Drives the roles manager as the designer user. It creates a role with a display name and waits
 * for that name to reach the role's form. It then links a privilege seeded through the session,
 * removes the link and deletes the role, waiting each time for the row to leave its table.
 */
package solvitix.pages;

import static solvitix.RunningDesigner.*;
import static solvitix.pages.PagesUi.*;

import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import solvitix.project.Session;

import torn.omea.framework.core.OmeaObjectId;

class RolesManagerTest {

   @Test
   void roleIsCreatedWithDisplayNameGivenAPrivilegeThatIsRemovedAndDeleted() throws Exception {
      Session s = logOn("designer", "designer");
      String role = unique("role"), priv = unique("priv");
      OmeaObjectId privId = make(s, "privs", "name", priv);
      Container rm = open("ROLES_MANAGER");

      press(rm, "New role");
      Dialog d = dialog("New role");
      fill(d, "Name", role);
      fill(d, "Display name", "The " + role);
      onEdt(() -> click(d, "OK"));
      JTable roles = selectRow(rm, role);
      waitFor(() -> ("The " + role).equals(text(rm, "Display name")), "display name in the form");

      press(rm, "New privilege");
      pickFromList(privId);
      JTable links = selectRow(rm, priv);
      press(rm, "Delete privilege");
      // The confirmation for removing the link names the privilege by its object id, not by its
      // name.
      answer("privilege " + privId, 0);
      waitNoRow(links, priv);

      selectRow(rm, role);
      press(rm, "Delete role");
      answer(role, 0);
      waitNoRow(roles, role);
   }
}
