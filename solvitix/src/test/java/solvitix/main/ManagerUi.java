package solvitix.main;

import static solvitix.RunningDesigner.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import palio.application.log.LogFrame;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.Selector;

/** Helpers for the tests of the tasks, versions and designer users managers. */
final class ManagerUi {

   private ManagerUi() {
   }

   /** Opens the module in the active session, as its button does. */
   static Module open(String id) throws Exception {
      return onEdt(() -> ModuleManager.openModule(id));
   }

   static Container pane(Module m) throws Exception {
      return onEdt(() -> m.getInternalFrame().getContentPane());
   }

   /** A private selector field of the module. */
   static Selector selector(Object module, String field) throws Exception {
      // Only fields declared by the module's own class are found, not inherited ones.
      Field f = module.getClass().getDeclaredField(field);
      f.setAccessible(true);
      return (Selector) f.get(module);
   }

   /** The button of the action named (or described) name. */
   static AbstractButton button(Container root, String name) {
      // Buttons without an action never match. The name may be the action's name or its short
      // description.
      AbstractButton b = find(root, AbstractButton.class, x -> x.getAction() != null
            && (name.equals(x.getAction().getValue(Action.NAME)) || name.equals(x.getAction().getValue(Action.SHORT_DESCRIPTION))));
      if (b == null)
         throw new AssertionError("no button " + name);
      return b;
   }

   /** Presses the button later: its action may open a modal dialog. */
   static void press(Container root, String name) throws Exception {
      // Found on the event thread but clicked later, since a modal dialog opened by the action
      // would block until closed.
      AbstractButton b = onEdt(() -> button(root, name));
      later(() -> b.doClick(0));
   }

   /** Presses the nearest button name above c: the one of c's own pane. */
   static void pressNear(Component c, String name) throws Exception {
      AbstractButton b = onEdt(() -> {
         // The nearest ancestor holding such a button wins, so a same-named button elsewhere in
         // the window is not pressed.
         for (Container p = c.getParent();; p = p.getParent())
            try {
               return button(p, name);
            } catch (AssertionError e) {
               // not in this pane: look further up
            }
      });
      later(() -> b.doClick(0));
   }

   static Dialog dialog(String title) throws Exception {
      return window(Dialog.class, d -> title.equals(d.getTitle()));
   }

   /** The control of the form field labelled label. */
   static Component field(Container root, String label) {
      // Matches the plain label text or an HTML label containing ">label<".
      JLabel l = find(root, JLabel.class, x -> label.equals(x.getText()) || x.getText() != null && x.getText().contains(">" + label + "<"));
      if (l == null)
         throw new AssertionError("no field " + label);
      Container p = l.getParent();
      // The control is the component right after the label in the same parent. A label that comes
      // last has none.
      for (int i = 0; i < p.getComponentCount() - 1; i++)
         if (p.getComponent(i) == l)
            return p.getComponent(i + 1);
      throw new AssertionError("no control of " + label);
   }

   /** Sets the field as a user would. */
   static void set(Container root, String label, Object value) throws Exception {
      onEdt(() -> {
         Component c = field(root, label);
         // Text areas sit in scroll panes: the view inside is the control.
         if (c instanceof JScrollPane)
            c = ((JScrollPane) c).getViewport().getView();
         if (c instanceof JTextComponent)
            ((JTextComponent) c).setText(value == null ? "" : value.toString());
         else if (c instanceof JCheckBox)
            ((JCheckBox) c).setSelected(Boolean.TRUE.equals(value));
         else if (c instanceof JComboBox && ((JComboBox<?>) c).isEditable())
            ((JTextComponent) ((JComboBox<?>) c).getEditor().getEditorComponent()).setText(value == null ? "" : value.toString());
         else
            ((JComboBox<?>) c).setSelectedItem(value);
      });
   }

   /** The text or the selected item of the field (call it on the event thread or in waitFor). */
   static Object get(Container root, String label) {
      Component c = field(root, label);
      if (c instanceof JTextComponent)
         return ((JTextComponent) c).getText();
      if (c instanceof JCheckBox)
         return ((JCheckBox) c).isSelected();
      return ((JComboBox<?>) c).getSelectedItem();
   }

   static Object value(Container root, String label) throws Exception {
      return onEdt(() -> get(root, label));
   }

   /** The attribute of the object as now stored, or null. */
   static Object attribute(OmeaContext context, OmeaObjectId id, String name) {
      try {
         // A failed read gives null, so polls in waitFor simply retry.
         return context.get(id).getAttribute(name);
      } catch (OmeaException e) {
         return null;
      }
   }

   /** Clicks the window's button text later: it may open a modal dialog. */
   static void ok(Container dialog, String text) throws Exception {
      // Later, since the click may open a modal dialog.
      later(() -> click(dialog, text));
   }

   /** Whether the log frame shows a message containing text. */
   static boolean logged(String text) {
      JTable t = find(LogFrame.getInstance(), JTable.class, x -> true);
      // Every cell is searched, whatever the column.
      for (int r = 0; r < t.getRowCount(); r++)
         for (int c = 0; c < t.getColumnCount(); c++)
            if (String.valueOf(t.getValueAt(r, c)).contains(text))
               return true;
      return false;
   }

   static String unique(String prefix) {
      // Up to eight digits from the clock, e.g. "Nowak12345678". These differ between runs but are
      // not checked for uniqueness.
      return prefix + System.nanoTime() % 100000000;
   }
}
