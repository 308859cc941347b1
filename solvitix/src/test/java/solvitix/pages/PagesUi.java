package solvitix.pages;

import static solvitix.RunningDesigner.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import solvitix.main.MainFrame;
import solvitix.main.Module;
import solvitix.main.ModuleManager;
import solvitix.project.Session;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;

/** Helpers of the tests of the Page, Privileges and Roles managers, the pickers and the parts. */
final class PagesUi {

   private PagesUi() {
   }

   static Container open(String moduleId) throws Exception {
      Module m = onEdt(() -> ModuleManager.openModule(moduleId));
      // the frames of the sessions logged on before are there too, hidden
      return onEdt(() -> find(MainFrame.getInstance(), JInternalFrame.class, f -> f.isShowing() && f.getTitle().equals(m.getTitle())));
   }

   /** Creates a row of the designer pool: attribute or reference name, value, ... */
   static OmeaObjectId make(Session s, String pool, Object... fields) throws Exception {
      // Fields come in pairs of name and value; an odd count throws at the missing value.
      TransactionContext t = new TransactionContext(s.palio().context());
      OmeaObject o = t.newTransitoryObject(Queries.all(s.palio().pool(pool)));
      // OmeaObjectId values are set as references, all others as attributes.
      for (int i = 0; i < fields.length; i += 2)
         if (fields[i + 1] instanceof OmeaObjectId)
            o.setReference((String) fields[i], (OmeaObjectId) fields[i + 1]);
         else
            o.setAttribute((String) fields[i], fields[i + 1]);
      o.makePermanent();
      t.commit();
      return o.getId();
   }

   /**
    * Gives the prefix and up to 8 digits of System.nanoTime(), e.g. "t" + 12345678, so names do
    * not clash with those left by earlier runs.
    */
   static String unique(String prefix) {
      return prefix + System.nanoTime() % 100000000;
   }

   /** The button of the tool tip or text, clicked later (it may open a modal dialog). */
   static void press(Container root, String tipOrText) throws Exception {
      AbstractButton b = onEdt(() -> find(root, AbstractButton.class,
            x -> x.isShowing() && (tipOrText.equals(x.getToolTipText()) || tipOrText.equals(x.getText()))));
      if (b == null)
         throw new AssertionError("no button " + tipOrText);
      waitFor(b::isEnabled, tipOrText + " enabled");
      // Clicked through later() so that a modal dialog opened by the click does not block the test
      // thread.
      later(() -> b.doClick(0));
   }

   interface Step {
      void run() throws Exception;
   }

   /** Runs the step and waits for a window of the type that was not showing before. */
   static <T extends java.awt.Window> T opened(Step step, Class<T> type) throws Exception {
      java.util.List<java.awt.Window> before = new java.util.ArrayList<>();
      for (java.awt.Window w : java.awt.Window.getWindows())
         if (w.isShowing())
            before.add(w);
      step.run();
      return window(type, w -> !before.contains(w));
   }

   static <T extends java.awt.Window> T pressFor(Container root, String tip, Class<T> type) throws Exception {
      return opened(() -> press(root, tip), type);
   }

   /** Presses the "..." button beside the choice field of the label and waits for its picker. */
   static <T extends java.awt.Window> T choose(Container root, String label, Class<T> type) throws Exception {
      // The "..." button must be the component right after the field in the same parent; otherwise
      // b is null.
      Component c = field(root, label);
      AbstractButton b = ui(() -> {
         Container p = c.getParent();
         for (int i = 0; i < p.getComponentCount() - 1; i++)
            if (p.getComponent(i) == c)
               return (AbstractButton) p.getComponent(i + 1);
         return null;
      });
      return opened(() -> later(() -> b.doClick(0)), type);
   }

   static Dialog dialog(String title) throws Exception {
      return window(Dialog.class, d -> title.equals(d.getTitle()));
   }

   /** The control beside the label text in a form. */
   static Component field(Container root, String label) {
      return ui(() -> {
         // Tags are stripped before comparing, e.g. "<html><b>Body</b>" matches "Body"; a label
         // that is last in its parent gives an AssertionError.
         JLabel l = find(root, JLabel.class, x -> x.isShowing() && x.getText() != null
               && x.getText().replaceAll("<[^>]*>", "").equals(label));
         Container p = l.getParent();
         for (int i = 0; i < p.getComponentCount() - 1; i++)
            if (p.getComponent(i) == l)
               return p.getComponent(i + 1);
         throw new AssertionError("no field " + label);
      });
   }

   /**
    * The value must be a Boolean for a check box, an item for a combo box, and a String for a text
    * field.
    */
   static void fill(Container root, String label, Object value) throws Exception {
      Component c = field(root, label);
      onEdt(() -> {
         if (c instanceof JCheckBox)
            ((JCheckBox) c).setSelected((Boolean) value);
         else if (c instanceof JComboBox)
            ((JComboBox<?>) c).setSelectedItem(value);
         else
            ((JTextComponent) c).setText((String) value);
      });
   }

   static String text(Container root, String label) {
      Component c = field(root, label);
      return ui(() -> ((JTextComponent) c).getText());
   }

   /** Runs c on the event thread, at once when already there. */
   static <T> T ui(java.util.concurrent.Callable<T> c) {
      try {
         // Checked exceptions from c are wrapped in IllegalStateException.
         return javax.swing.SwingUtilities.isEventDispatchThread() ? c.call() : onEdt(c);
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   /** The showing table whose rows hold the value in one column. */
   static int row(JTable t, Object value) {
      for (int r = 0; r < t.getRowCount(); r++)
         for (int c = 0; c < t.getColumnCount(); c++)
            if (value.equals(String.valueOf(t.getValueAt(r, c))))
               return r;
      return -1;
   }

   /**
    * Waits for a showing table of root with a row holding value, and selects that row; done when
    * the selection stays (a selector drops a change while it catches up with its model).
    */
   static JTable selectRow(Container root, Object value) throws Exception {
      JTable[] found = new JTable[1];
      waitFor(() -> {
         for (JTable t : findAll(root, JTable.class))
            if (t.isShowing() && row(t, value) >= 0) {
               found[0] = t;
               int r = row(t, value);
               if (t.getSelectedRow() == r)
                  return true;
               // Selected and then checked on the next poll, so a selection the table dropped is
               // made again.
               t.setRowSelectionInterval(r, r);
            }
         return false;
      }, "row " + value);
      // When several showing tables hold the value, the last one checked is returned.
      return found[0];
   }

   static void waitNoRow(JTable t, Object value) throws Exception {
      waitFor(() -> row(t, value) < 0, "no row " + value);
   }

   /** Selects the node of a showing tree of root, once it is there. */
   static void selectNode(Container root, Object node) throws Exception {
      waitFor(() -> {
         for (JTree tree : findAll(root, JTree.class)) {
            // All rows are expanded on each poll, so nodes that load late are found.
            for (int i = 0; i < tree.getRowCount(); i++)
               tree.expandRow(i);
            for (int i = 0; i < tree.getRowCount(); i++) {
               TreePath p = tree.getPathForRow(i);
               // The node is compared with equals against the tree's own node object, e.g. an
               // OmeaObjectId.
               if (node.equals(p.getLastPathComponent())) {
                  if (p.equals(tree.getSelectionPath()))
                     return true;
                  tree.setSelectionPath(p);
               }
            }
         }
         return false;
      }, "node " + node);
   }

   /** Picks the item from a showing list (a popup) with Enter. */
   static void pickFromList(Object item) throws Exception {
      waitFor(() -> {
         // Searches every window, since the list sits in a popup outside root.
         for (java.awt.Window w : java.awt.Window.getWindows())
         for (JList<?> l : findAll(w, JList.class))
            for (int i = 0; i < l.getModel().getSize(); i++)
               if (l.isShowing() && item.equals(l.getModel().getElementAt(i))) {
                  l.setSelectedIndex(i);
                  l.dispatchEvent(new java.awt.event.KeyEvent(l, java.awt.event.KeyEvent.KEY_PRESSED,
                        System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n'));
                  return true;
               }
         return false;
      }, "list item " + item);
   }

   /** The content editor of the Object manager om, once it edits the object (named) selected in it. */
   static JTextComponent editObject(Container om, OmeaObjectId type, String name) throws Exception {
      selectNode(om, type);
      selectRow(om, name);
      JTextComponent[] t = new JTextComponent[1];
      // The content editor is the enabled text component that has the "content" client property.
      waitFor(() -> (t[0] = find(om, JTextComponent.class, x -> x.getClientProperty("content") != null
            && x.isEnabled())) != null, "editor of " + name);
      onEdt(() -> {
         // "ab" with the caret at 1 is the starting state that waitInserted checks against.
         t[0].setText("ab");
         t[0].setCaretPosition(1);
      });
      return t[0];
   }

   /** Waits for the editor to hold before + inserted + after with inserted selected. */
   static void waitInserted(JTextComponent editor, String inserted) throws Exception {
      // E.g. with inserted "$*5", the editor must read "a$*5b" with "$*5" selected.
      waitFor(() -> editor.getText().equals("a" + inserted + "b") && inserted.equals(editor.getSelectedText()),
            "inserted " + inserted + " in " + editor.getText());
   }
}
