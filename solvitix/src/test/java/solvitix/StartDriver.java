package solvitix;

import static solvitix.RunningDesigner.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import palio.application.log.LogFrame;

import solvitix.main.MainFrame;

/** Helpers of the start, session and module tests: popups, menus, the module bar, the log. */
public final class StartDriver {

   private StartDriver() {
   }

   /** Right-clicks c at (x, y) as a popup trigger. */
   public static void popup(JComponent c, int x, int y) throws Exception {
      // A MOUSE_RELEASED with popupTrigger true, dispatched straight to c. x and y are in c's own
      // coordinates.
      onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
            InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3)));
   }

   /** Right-clicks the row of the list that holds item. */
   public static void popup(JList list, Object item) throws Exception {
      // Rows are matched by identity (==), not equals. A missing item fails with an AssertionError
      // from the event thread.
      Rectangle r = onEdt(() -> {
         for (int i = 0; i < list.getModel().getSize(); i++)
            if (list.getModel().getElementAt(i) == item)
               return list.getCellBounds(i, i);
         throw new AssertionError("no row " + item);
      });
      // Clicks 5 px in from the left, at the middle of the row's height.
      popup(list, r.x + 5, r.y + r.height / 2);
   }

   /** Selects the row of the list that holds item. */
   public static void select(JList list, Object item) throws Exception {
      // Matches by identity. If item is in several rows the last one stays selected; if it is in
      // none, nothing changes.
      onEdt(() -> {
         for (int i = 0; i < list.getModel().getSize(); i++)
            if (list.getModel().getElementAt(i) == item)
               list.setSelectedIndex(i);
      });
   }

   /** Right-clicks the row of the tree whose text contains text. */
   public static void popup(JTree tree, String text) throws Exception {
      Rectangle r = onEdt(() -> tree.getRowBounds(row(tree, text)));
      popup(tree, r.x + 5, r.y + r.height / 2);
   }

   /** The tree's row whose text contains text (on the event thread). */
   public static int row(JTree tree, String text) {
      // The first row whose text contains text, not only one equal to it.
      List<String> rows = rows(tree);
      for (int i = 0; i < rows.size(); i++)
         if (rows.get(i).contains(text))
            return i;
      throw new AssertionError("no row " + text + " in " + rows);
   }

   /** Texts of the tree's rows, as shown (on the event thread). */
   public static List<String> rows(JTree tree) {
      List<String> texts = new ArrayList<>();
      for (int i = 0; i < tree.getRowCount(); i++) {
         // Each row is rendered as not selected, not expanded, a leaf and without focus; a
         // renderer other than a JLabel gives its toString.
         Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree,
               tree.getPathForRow(i).getLastPathComponent(), false, false, true, i, false);
         texts.add(c instanceof JLabel ? ((JLabel) c).getText() : String.valueOf(c));
      }
      return texts;
   }

   /** Clicks (later: it may open a modal dialog) the showing menu item with that text, in any window. */
   public static void menuItem(String text) throws Exception {
      // The item found during the wait is not kept, so it is looked up again once it shows.
      waitFor(() -> item(text) != null, "menu item " + text);
      JMenuItem item = onEdt(() -> item(text));
      later(() -> {
         // The popup is hidden before the click, so the menu is not left open when the action
         // opens a modal dialog.
         SwingUtilities.getAncestorOfClass(JPopupMenu.class, item).setVisible(false);
         item.doClick(0);
      });
   }

   private static JMenuItem item(String text) {
      for (Window w : Window.getWindows())
         if (w.isShowing()) {
            // Only items that are showing count, so items of closed menus are passed over.
            JMenuItem i = find(w, JMenuItem.class, m -> m.isShowing() && text.equals(m.getText()));
            if (i != null)
               return i;
         }
      return null;
   }

   /** Texts of the buttons on the main window's module bar (on the event thread). */
   public static List<String> moduleBar() {
      List<String> texts = new ArrayList<>();
      // Only showing buttons, in component order.
      for (AbstractButton b : findAll(bar(), AbstractButton.class))
         if (b.isShowing())
            texts.add(b.getText());
      return texts;
   }

   private static Container bar() {
      Container pane = MainFrame.getInstance().getContentPane();
      // The bar is the NORTH component of the content pane, which must have a BorderLayout.
      return (Container) ((BorderLayout) pane.getLayout()).getLayoutComponent(BorderLayout.NORTH);
   }

   /** Clicks the module bar button with that text. */
   public static void moduleButton(String text) throws Exception {
      onEdt(() -> click(bar(), text));
   }

   /** Opens the Sessions dialog from the module bar. */
   public static JList sessionsList() throws Exception {
      moduleButton("Sessions");
      // Sessions opens as a JFrame titled "Sessions"; its first list is returned.
      JFrame dialog = window(JFrame.class, f -> "Sessions".equals(f.getTitle()));
      return find(dialog, JList.class, l -> true);
   }

   /** Messages of the log history, each with the details shown for it (on the event thread). */
   public static String logHistory() {
      // Takes the first table and the first text component of the log frame. Column 3 holds the
      // message; selecting a row makes the text component show that row's details, so the row is
      // selected before its details are read.
      JTable table = find(LogFrame.getInstance(), JTable.class, t -> true);
      JTextComponent details = find(LogFrame.getInstance(), JTextComponent.class, t -> true);
      StringBuilder text = new StringBuilder();
      for (int i = 0; i < table.getRowCount(); i++) {
         table.setRowSelectionInterval(i, i);
         text.append(table.getValueAt(i, 3)).append('\n').append(details.getText()).append('\n');
      }
      return text.toString();
   }

   /** Clicks item of the menu named menu in root's menu bar. */
   public static void menu(Container root, String menu, String item) {
      // Only direct items of the menu are searched, not submenus; each matching item is clicked.
      JMenu m = find(root, JMenu.class, x -> menu.equals(x.getText()));
      for (Component c : m.getMenuComponents())
         if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
            ((JMenuItem) c).doClick(0);
   }

   /** Presses a key with modifiers on the main window, as the keyboard does. */
   public static void key(int code, int modifiers) {
      Component c = MainFrame.getInstance().getContentPane();
      // Only KEY_PRESSED is sent, to the content pane, with no KEY_TYPED or KEY_RELEASED.
      c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
   }

   /** The showing module frame (internal, or standalone in SDI) titled title. */
   public static Container moduleFrame(String title) {
      // Internal frames in the main window are searched first, then showing top-level JFrames;
      // null if none has the title.
      for (JInternalFrame f : findAll(MainFrame.getInstance().getContentPane(), JInternalFrame.class))
         if (f.isShowing() && title.equals(f.getTitle()))
            return f;
      for (Window w : Window.getWindows())
         if (w.isShowing() && w instanceof JFrame && title.equals(((JFrame) w).getTitle()))
            return (JFrame) w;
      return null;
   }
}
