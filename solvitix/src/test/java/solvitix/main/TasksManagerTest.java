/*
 * Drives the tasks manager through its buttons. Task groups are created, renamed and deleted,
 * tasks are created, edited and deleted inside a group, and empty names and a zero period are
 * tried. Each test makes an object through newObject for tasks to point at. It reads the module's
 * private group and task selectors to learn what is selected, and confirms every change against
 * the attributes and references stored in the palio context. Dialog buttons are clicked later
 * through ManagerUi helpers and the results are waited for, since the dialogs and confirmations
 * are modal.
 */
package solvitix.main;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.main.ManagerUi.*;

import java.awt.Container;
import java.awt.Dialog;
import java.math.BigInteger;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import solvitix.project.Session;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.selectors.Selector;

class TasksManagerTest {

   @Test
   void groupsAndTheirTasksAreCreatedEditedAndDeleted() throws Exception {
      Session session = logOn("designer", "designer");
      OmeaObjectId object = newObject(session, unique("obj"));
      Module m = open("TASKS_MANAGER");
      Container pane = pane(m);
      Selector groups = selector(m, "groupSelector"), tasks = selector(m, "taskSelector");
      // The module's only list holds the task groups, with the default group as a null first
      // entry.
      JList<?> list = find(pane, JList.class, x -> true);

      String group = unique("group");
      press(pane, "New task group");
      Dialog d = dialog("New task group");
      set(d, "Name", group);
      ok(d, "OK");
      waitFor(() -> groups.getSelectedItem() != null, "the new group selected");
      OmeaObjectId groupId = (OmeaObjectId) groups.getSelectedItem();
      assertNull(onEdt(() -> list.getModel().getElementAt(0)), "the default group first");
      assertEquals(group, session.palio().context().get(groupId).getAttribute("name"));

      press(pane, "Edit task group");
      d = dialog("Edit task group");
      assertEquals(group, value(d, "Name"));
      set(d, "Name", group + "e");
      ok(d, "OK");
      // The rename is confirmed by reading the stored name back until it matches.
      waitFor(() -> (group + "e").equals(attribute(session.palio().context(), groupId, "name")), "the group renamed");

      String task = unique("task");
      press(pane, "New task");
      d = dialog("New task");
      set(d, "Name", task);
      set(d, "Object", object);
      set(d, "Period", "3");
      // "3" with minutes stores a period of 3 × 60 × 1000 = 180000 milliseconds.
      unit(d, "minutes");
      ok(d, "OK");
      waitFor(() -> tasks.getSelectedItem() != null, "the new task selected");
      OmeaObject t = session.palio().context().get((OmeaObjectId) tasks.getSelectedItem());
      assertEquals(new BigInteger("180000"), t.getAttribute("period"));
      // A new task is created in the group currently selected.
      assertEquals(groupId, t.getReference("group"));
      assertEquals(object, t.getReference("object"));
      JTable table = find(pane, JTable.class, x -> true);
      waitFor(() -> table.getRowCount() == 1, "the task listed under its group");
      waitFor(() -> task.equals(get(pane, "Name")), "the task in the editor");
      // The editor shows the stored 180000 back as 3 with the minutes unit.
      assertEquals("3", value(pane, "Period"));
      assertEquals("minutes", String.valueOf(unitOf(pane).getSelectedItem()));

      press(pane, "Edit task");
      d = dialog("Edit task");
      set(d, "Period", "2");
      unit(d, "hours");
      ok(d, "OK");
      // 2 with hours stores 2 × 3600 × 1000 = 7200000 milliseconds.
      waitFor(() -> new BigInteger("7200000").equals(attribute(session.palio().context(), t.getId(), "period")), "the period edited");

      press(pane, "Delete task");
      answer("Delete the task", JOptionPane.YES_OPTION);
      waitFor(() -> table.getRowCount() == 0, "the task deleted");

      // Selects the group again so that Delete task group acts on it.
      onEdt(() -> {
         groups.setSelectedItem(groupId);
         return null;
      });
      press(pane, "Delete task group");
      answer("Delete the task group", JOptionPane.YES_OPTION);
      // The size check keeps an emptied model from passing, since contains is false for any empty
      // list.
      waitFor(() -> list.getModel().getSize() > 0 && !contains(list, groupId), "the group deleted");
   }

   @Test
   void namesAreRequiredAndAPeriodBelowOneIsNotStored() throws Exception {
      Session session = logOn("designer", "designer");
      OmeaObjectId object = newObject(session, unique("obj"));
      Module m = open("TASKS_MANAGER");
      Container pane = pane(m);
      Selector tasks = selector(m, "taskSelector");
      JList<?> list = find(pane, JList.class, x -> true);
      waitFor(() -> list.getModel().getSize() > 0, "the groups");
      // Index 0 is the default group, so the task below is created with no group.
      onEdt(() -> list.setSelectedIndex(0));

      press(pane, "New task group");
      Dialog d = dialog("New task group");
      ok(d, "OK");
      answer("must be filled in", JOptionPane.OK_OPTION);
      // After the warning the dialog is still open for a name.
      assertTrue(d.isShowing());
      ok(d, "Cancel");

      press(pane, "New task");
      d = dialog("New task");
      set(d, "Object", object);
      set(d, "Period", "0");
      // The empty name is refused first; once a name is set, the task is created even with a
      // period of 0.
      ok(d, "OK");
      answer("must be filled in", JOptionPane.OK_OPTION);
      set(d, "Name", unique("task"));
      ok(d, "OK");
      waitFor(() -> tasks.getSelectedItem() != null, "the task created");
      OmeaObject t = session.palio().context().get((OmeaObjectId) tasks.getSelectedItem());
      // A period below one leaves the attribute unset rather than storing 0.
      assertNull(t.getAttribute("period"));
      assertNull(t.getReference("group"), "created in the default group");
   }

   /**
    * Creates and commits an object that has only its name, in its own transaction, disposes the
    * transaction and returns the object's id.
    */
   static OmeaObjectId newObject(Session session, String name) throws Exception {
      TransactionContext t = new TransactionContext(session.palio().context());
      OmeaObject o = t.newTransitoryObject(Queries.all(session.palio().pool("objects")));
      o.setAttribute("name", name);
      o.makePermanent();
      t.commit();
      t.dispose();
      return o.getId();
   }

   /**
    * Linear scan of the list model by equals.
    */
   private static boolean contains(JList<?> list, Object item) {
      for (int i = 0; i < list.getModel().getSize(); i++)
         if (item.equals(list.getModel().getElementAt(i)))
            return true;
      return false;
   }

   private static JComboBox<?> unitOf(Container root) {
      // The unit combo is recognised by its six items ending in "weeks"; the first combo that
      // matches is taken.
      return find(root, JComboBox.class, c -> c.getItemCount() == 6 && "weeks".equals(String.valueOf(c.getItemAt(5))));
   }

   /**
    * Selects the unit item whose text equals name. If none does, the selection stays as it was.
    */
   private static void unit(Container root, String name) throws Exception {
      onEdt(() -> {
         JComboBox<?> c = unitOf(root);
         for (int i = 0; i < c.getItemCount(); i++)
            if (name.equals(String.valueOf(c.getItemAt(i))))
               c.setSelectedIndex(i);
      });
   }
}
