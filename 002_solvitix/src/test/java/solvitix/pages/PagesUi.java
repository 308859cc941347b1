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
      return onEdt(() -> find(MainFrame.getInstance(), JInternalFrame.class, f -> f.getTitle().equals(m.getTitle())));
   }

   /** Creates a row of the designer pool: attribute or reference name, value, ... */
   static OmeaObjectId make(Session s, String pool, Object... fields) throws Exception {
      TransactionContext t = new TransactionContext(s.palio().context());
      OmeaObject o = t.newTransitoryObject(Queries.all(s.palio().pool(pool)));
      for (int i = 0; i < fields.length; i += 2)
         if (fields[i + 1] instanceof OmeaObjectId)
            o.setReference((String) fields[i], (OmeaObjectId) fields[i + 1]);
         else
            o.setAttribute((String) fields[i], fields[i + 1]);
      o.makePermanent();
      t.commit();
      return o.getId();
   }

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
      later(() -> b.doClick(0));
   }

   static Dialog dialog(String title) throws Exception {
      return window(Dialog.class, d -> title.equals(d.getTitle()));
   }

   /** The control beside the label text in a form. */
   static Component field(Container root, String label) {
      return ui(() -> {
         JLabel l = find(root, JLabel.class, x -> x.isShowing() && x.getText() != null
               && x.getText().replaceAll("<[^>]*>", "").equals(label));
         Container p = l.getParent();
         for (int i = 0; i < p.getComponentCount() - 1; i++)
            if (p.getComponent(i) == l)
               return p.getComponent(i + 1);
         throw new AssertionError("no field " + label);
      });
   }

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

   /** Waits for a showing table of root with a row holding value, and selects that row. */
   static JTable selectRow(Container root, Object value) throws Exception {
      JTable[] found = new JTable[1];
      waitFor(() -> {
         for (JTable t : findAll(root, JTable.class))
            if (t.isShowing() && row(t, value) >= 0) {
               found[0] = t;
               int r = row(t, value);
               t.setRowSelectionInterval(r, r);
               return true;
            }
         return false;
      }, "row " + value);
      return found[0];
   }

   static void waitNoRow(JTable t, Object value) throws Exception {
      waitFor(() -> row(t, value) < 0, "no row " + value);
   }

   /** Selects the node of a showing tree of root, once it is there. */
   static void selectNode(Container root, Object node) throws Exception {
      waitFor(() -> {
         for (JTree tree : findAll(root, JTree.class)) {
            for (int i = 0; i < tree.getRowCount(); i++)
               tree.expandRow(i);
            for (int i = 0; i < tree.getRowCount(); i++) {
               TreePath p = tree.getPathForRow(i);
               if (node.equals(p.getLastPathComponent())) {
                  tree.setSelectionPath(p);
                  return true;
               }
            }
         }
         return false;
      }, "node " + node);
   }

   /** Picks the item from a showing list (a popup) with Enter. */
   static void pickFromList(Object item) throws Exception {
      waitFor(() -> {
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
}
