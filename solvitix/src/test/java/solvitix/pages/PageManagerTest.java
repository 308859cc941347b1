/*
 * Walks a page through the Page manager: the New page form prefills the code from the type path,
 * an empty code and name are refused, the saved Protected flag shows in the table, a privilege is
 * linked from a popup list and unlinked after confirmation, and the page is deleted. Type a and
 * its child b give the path "a.b." expected in the Code field.
 */
package solvitix.pages;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.pages.PagesUi.*;

import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import solvitix.project.Session;

import torn.omea.framework.core.OmeaObjectId;

class PageManagerTest {

   @Test
   void pageIsCreatedWithTheTypePathEditedLinkedToAPrivilegeAndDeleted() throws Exception {
      Session s = logOn("designer", "designer");
      String a = unique("a"), page = unique("page"), priv = unique("priv");
      OmeaObjectId parent = make(s, "types", "name", a, "code", a);
      OmeaObjectId type = make(s, "types", "name", "b", "code", "b", "parent", parent);
      OmeaObjectId privId = make(s, "privs", "name", priv);
      Container pm = open("PAGE_MANAGER");
      selectNode(pm, type);

      press(pm, "New page");
      Dialog d = dialog("New page");
      assertEquals(a + ".b.", text(d, "Code"));
      fill(d, "Code", "");
      later(() -> click(d, "OK"));
      // With Code cleared and Name never filled, the refusal mentions Name.
      answer("Name", 0);
      fill(d, "Name", page);
      fill(d, "Code", a + ".b.p");
      onEdt(() -> click(d, "OK"));

      JTable pages = selectRow(pm, page);
      fill(pm, "Protected", true);
      press(pm, "Save");
      // Column 1 of the pages table gets a value once the protected page is saved.
      waitFor(() -> pages.getValueAt(row(pages, page), 1) != null, "key icon");

      press(pm, "New privilege");
      pickFromList(privId);
      JTable links = selectRow(pm, priv);
      press(pm, "Delete privilege");
      // The confirmation names the privilege with its id.
      answer("privilege " + privId, 0);
      waitNoRow(links, priv);

      selectRow(pm, page);
      press(pm, "Delete page");
      answer(page, 0);
      waitNoRow(pages, page);
   }
}
