/*
 * UI tests of the Object manager, each built on an ObjectManagerDriver. They cover creating,
 * renaming and deleting types and objects, the checks in the type form, and per-object edits with
 * save, cancel and their variants, seen from a second client on its own session. They also cover
 * the icons that pages and tasks give their objects. Server state is read back through the
 * session's context to confirm what the UI did.
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.modules.ObjectManagerDriver.*;

import java.util.Collection;


import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import solvitix.project.PalioEnvironment;

import torn.editor.sticky.StickyNote;
import torn.gui.input.InputDialog;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.util.ResourceManager;
import torn.omea.gui.models.SimpleSetModel;

class ObjectManagerTest {

   /** Types and objects are created and deleted in the tree and table; a type shows its subtypes' objects. */
   @Test
   void typeTreeAndObjectTable() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      String code = unique("t");
      OmeaObjectId type = d.createType(unique("Type "), code, null);
      OmeaObjectId subtype = d.createType(unique("Subtype "), "sub", type);
      d.press("Edit type");
      form(null, "Renamed subtype");
      // The rename is confirmed on the server, which is reached only after the change is saved.
      waitFor(() -> "Renamed subtype".equals(name(d, subtype)), "the renamed subtype");
      OmeaObjectId inSubtype = d.createObject("In subtype", "x");
      assertEquals(code + ".sub.x", d.manager.getSession().palio().context().get(inSubtype).getAttribute("code"));
      d.select(d.types, type);
      OmeaObjectId inType = d.createObject("In type", "y");
      SimpleSetModel visible = d.visible;
      // Selecting the parent type lists its own object and its subtype's object.
      waitFor(() -> visible.getObjects().size() == 2, "objects of the type and its subtype");

      d.select(d.objects, inSubtype);
      assertEquals(subtype, onEdt(() -> d.types.getSelectedItem()), "selecting an object selects its type");
      d.press("Delete object");
      // Option 0 is the confirming answer.
      answer("Delete the object In subtype?", 0);
      waitFor(() -> visible.getObjects().size() == 0, "the subtype without objects");
      d.press("Delete type");
      answer("Delete the type", 0);
      d.select(d.types, type);
      waitFor(() -> {
         Collection<?> all = visible.getObjects();
         return all.size() == 1 && all.contains(inType);
      }, "the remaining object");
   }

   /** Checks: name and code are required, the code may hold 256 characters. */
   @Test
   void typeFormChecksNameAndCode() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.press("New type");
      form(null, "", "code");
      answer("\"Name\" must be filled in", 0);
      InputDialog dialog = window(InputDialog.class, x -> true);
      form(null, "Name", "");
      answer("\"Code\" must be filled in", 0);
      form(null, null, "c".repeat(257));
      answer("\"Code\" may hold at most 256", 0);
      onEdt(() -> click(dialog, "Cancel"));
   }

   /** Edits mark objects modified until saved; a second client sees what was saved; cancel and cancel all restore it. */
   @Test
   void editSaveAndCancel() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      OmeaObjectId a = d.createObject("A", "a"), b = d.createObject("B", "b");
      // A second driver opens a separate client, used to see only what has been saved.
      ObjectManagerDriver other = new ObjectManagerDriver();
      other.select(other.objects, a);
      JTextComponent text = d.text, otherText = other.text;
      onEdt(() -> {
         // The text and name belong to B, still selected after its creation; they stay pending
         // when A is selected.
         text.setText("text of B");
         d.name.setText("B renamed");
      });
      d.select(d.objects, a);
      onEdt(() -> {
         text.setText("text of A");
         notes(text).add(text.getDocument(), new StickyNote("note of A", 2));
      });
      JTable table = (JTable) d.objects.getDetailtSelector().getControl();
      // A modified object renders bold in column 2 of the object table.
      assertTrue(onEdt(() -> table.prepareRenderer(table.getCellRenderer(table.getSelectedRow(), 2), table.getSelectedRow(), 2).getFont().isBold()));
      d.press("Save");
      waitFor(() -> otherText.getText().equals("text of A") && notes(otherText).getAll(otherText.getDocument()) != null, "the saved text and note");
      // Save stores only the current object; B stays modified until Save all.
      assertFalse(d.modified(a));
      assertTrue(d.modified(b));
      d.press("Save all");
      waitFor(() -> !d.modified(b), "b saved");
      other.select(other.objects, b);
      assertEquals("text of B", onEdt(() -> otherText.getText()));
      assertEquals("B renamed", onEdt(() -> other.name.getText()));

      onEdt(() -> text.setText("discarded"));
      d.press("Cancel");
      answer("Discard the changes of this object?", 0);
      // Cancel restores the last saved text of the current object only.
      waitFor(() -> text.getText().equals("text of A"), "the stored text");
      onEdt(() -> text.setText("discarded"));
      d.select(d.objects, b);
      onEdt(() -> text.setText("discarded"));
      d.press("Cancel all");
      answer("Discard the changes of all objects?", 0);
      // Cancel all discards the edits of every object, so A is no longer modified either.
      waitFor(() -> text.getText().equals("text of B") && !d.modified(a), "all stored again");
      d.select(d.objects, a);
      assertEquals("text of A", onEdt(() -> text.getText()), "the stored text, not the discarded one");
   }

   /** The icon column shows a page icon for a page's body and a tasks icon for a task's object. */
   @Test
   void iconsOfPageBodiesAndTaskObjects() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      OmeaObjectId body = d.createObject("Body", "b"), task = d.createObject("Task", "t");
      PalioEnvironment palio = d.manager.getSession().palio();
      TransactionContext t = new TransactionContext(palio.context());
      OmeaObject page = t.newTransitoryObject(Queries.all(palio.pool("pages")));
      // Each object is made permanent before its reference is set, and both are committed in one
      // transaction.
      page.makePermanent();
      page.setReference("body", body);
      OmeaObject job = t.newTransitoryObject(Queries.all(palio.pool("tasks")));
      job.makePermanent();
      job.setReference("object", task);
      t.commit();
      JTable table = (JTable) d.objects.getDetailtSelector().getControl();
      // The icons are compared with ==, so the wait ends only when the renderer shows the instance
      // that getIcon returns.
      waitFor(() -> icon(table, body) == ResourceManager.getIcon("cool/page.gif"), "the page icon");
      waitFor(() -> icon(table, task) == ResourceManager.getIcon("cool/tasks.gif"), "the tasks icon");
   }

   /**
    * Finds the row whose column 0 shows the id's key as text, for example a cell "4711" for key
    * 4711, and returns its icon in column 1, or null when no row matches.
    */
   private static Object icon(JTable table, OmeaObjectId id) {
      for (int row = 0; row < table.getRowCount(); row++)
         if (String.valueOf(table.getValueAt(row, 0)).equals(String.valueOf(((SimplePool.Id) id).getKey())))
            return table.getValueAt(row, 1);
      return null;
   }

   /**
    * Wraps the lookup's checked exceptions in AssertionError so it can be used inside a wait
    * condition.
    */
   private static Object name(ObjectManagerDriver d, OmeaObjectId id) {
      try {
         return d.manager.getSession().palio().context().get(id).getAttribute("name");
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }
}
