/*
 * Drives the privileges manager as the designer user through a privilege's life. A type, a page
 * under it and a role are seeded through the session. The privilege is then created in the "New
 * privilege" dialog, renamed, and linked to the seeded page and role. The test checks that the
 * roles manager and the page manager list it under that role and page, then deletes it.
 */
package solvitix.pages;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.pages.PagesUi.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import solvitix.project.Session;

import torn.omea.framework.core.OmeaObjectId;

class PrivilegesManagerTest {

   @Test
   void privilegeIsCreatedRenamedLinkedToAPageAndARoleSeenByTheOtherManagersAndDeleted() throws Exception {
      Session s = logOn("designer", "designer");
      String priv = unique("priv"), page = unique("page"), role = unique("role");
      OmeaObjectId type = make(s, "types", "name", unique("t"), "code", "t");
      // The page is made under the seeded type because the page manager later reaches it by
      // selecting that type's node.
      OmeaObjectId pageId = make(s, "pages", "type", type, "name", page, "code", "t.p");
      OmeaObjectId roleId = make(s, "roles", "name", role);
      Container pm = open("PRIVILEDGES_MANAGER");

      press(pm, "New privilege");
      Dialog d = dialog("New privilege");
      fill(d, "Name", priv);
      onEdt(() -> click(d, "OK"));
      JTable privs = selectRow(pm, priv);
      Component name = field(pm, "Name");
      // The Name field must get at least its preferred height, so the form is not squeezed. Its
      // sizes are read on the event thread, where Swing lays components out.
      assertTrue(onEdt(() -> name.getHeight() >= name.getPreferredSize().height), "the properties form shows whole beside the pair editors");
      fill(pm, "Name", priv + "x");
      press(pm, "Save");
      // The table kept from selectRow is polled until the new name appears, since row gives a
      // negative index while the name is absent.
      waitFor(() -> row(privs, priv + "x") >= 0, "renamed privilege");

      press(pm, "New page");
      pickFromList(pageId);
      press(pm, "New role");
      pickFromList(roleId);
      // Selecting the page and the role rows shows that both links were added to the privilege.
      selectRow(pm, page);
      selectRow(pm, role);

      // The renamed privilege must be visible from the other side of each link: under the role in
      // the roles manager, and under the page in the page manager.
      Container rm = open("ROLES_MANAGER");
      selectRow(rm, role);
      selectRow(rm, priv + "x");
      Container pg = open("PAGE_MANAGER");
      selectNode(pg, type);
      selectRow(pg, page);
      selectRow(pg, priv + "x");

      // The value returned by open is not kept; pm, the container got first, is used again.
      open("PRIVILEDGES_MANAGER");
      selectRow(pm, priv + "x");
      press(pm, "Delete privilege");
      // Answers the confirmation naming the privilege with its first option.
      answer(priv + "x", 0);
      waitNoRow(privs, priv + "x");
   }
}
