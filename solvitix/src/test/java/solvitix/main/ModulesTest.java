/*
 * Checks the module buttons and Alt+digit hot keys for each role, separate frames when mdi is off,
 * and the Ctrl+N, Ctrl+M and Ctrl+P jumps to an object, media or page by key. It also checks the
 * about box and the log history of a background execution. The create and objectMediaAndPage
 * helpers write rows through a transaction on the session's palio context and return their keys,
 * which the jump and log tests then look up or execute. The number dialog is opened with later and
 * found with window. The other steps run on the event thread through onEdt and are awaited with
 * waitFor.
 */
package solvitix.main;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.StartDriver.*;

import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import palio.application.gui.CommonFrame;
import palio.application.log.LogFrame;

import solvitix.about.AboutBox;
import solvitix.project.Session;

import torn.gui.NumericField;
import torn.gui.input.InputDialog;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.prefs.Preferences;

/** Modules by role, hot keys, the about box, the log history. */
class ModulesTest {

   /**
    * Ordered by hot key: the module at index i opens with Alt+(i+1), so Objects is Alt+1 and
    * Source versions is Alt+7.
    */
   private static final String[] DESIGNER_MODULES = { "Objects", "Pages", "Privileges", "Roles", "Tasks", "Versions",
         "Source versions" };

   /** A new row of the pool with its attributes (name, value pairs); its key. */
   static long create(TransactionContext t, Session s, String pool, Object... values) throws Exception {
      // The row is made permanent before its values are set. Values must come in name, value
      // pairs; an odd count fails on the missing value.
      OmeaObject o = t.newTransitoryObject(Queries.all(s.palio().pool(pool)));
      o.makePermanent();
      for (int i = 0; i < values.length; i += 2)
         if (values[i + 1] instanceof Long)
            o.setReference((String) values[i], ((SimplePool) o.getPool().getReferencedPool((String) values[i])).getObjectId(values[i + 1]));
         else
            o.setAttribute((String) values[i], values[i + 1]);
      // Expects the pool's ids to be SimplePool ids with Long keys.
      return (Long) ((SimplePool.Id) o.getId()).getKey();
   }

   /** A new type with an object whose text is text, a media and a page: the keys of the object, media and page. */
   static long[] objectMediaAndPage(Session s, String text) throws Exception {
      TransactionContext t = new TransactionContext(s.palio().context());
      // The nanoTime suffix keeps name and code distinct from rows made earlier on the same
      // server.
      String name = "hot" + System.nanoTime();
      long type = create(t, s, "types", "name", name, "code", name);
      long object = create(t, s, "objects", "name", name, "code", name, "type", type);
      long media = create(t, s, "media", "name", name, "code", name, "type", type);
      long page = create(t, s, "pages", "name", name, "code", name, "type", type);
      t.safepoint();
      // The object's text is set on the "object tags" row that has the object's own key, in the
      // same transaction, so one commit stores everything.
      t.getEditable(((SimplePool) s.palio().pool("object tags")).getObjectId(object)).setAttribute("content", text);
      t.commit();
      return new long[] { object, media, page };
   }

   /** The ID of the row selected in the module's tables, or null. */
   private static Object selectedId(String module) {
      // Returns the first column of the selected row, as a string, from the first table in the
      // module's frame that has a selection; callers therefore compare it with String.valueOf of a
      // key.
      Container frame = moduleFrame(module);
      for (JTable table : findAll(frame, JTable.class))
         if (table.getSelectedRow() >= 0)
            return String.valueOf(table.getValueAt(table.getSelectedRow(), 0));
      return null;
   }

   @Test
   void eachModuleOfTheRolesOpensFromItsButtonAndAltKey() throws Exception {
      logOn("designer", "designer");
      for (String module : DESIGNER_MODULES) {
         moduleButton(module);
         waitFor(() -> moduleFrame(module) != null, module);
      }
      logOn("designer", "designer");
      for (int i = 0; i < DESIGNER_MODULES.length; i++) {
         // VK_1 to VK_7 are consecutive key codes, so adding i gives the digit key for the module
         // at index i.
         int key = KeyEvent.VK_1 + i;
         onEdt(() -> key(key, InputEvent.ALT_DOWN_MASK));
         String module = DESIGNER_MODULES[i];
         waitFor(() -> moduleFrame(module) != null, module + " by Alt+" + (i + 1));
      }
      logOn("admin", "admin");
      // For admin, Alt+1 opens Designer users, so the digit keys follow each role's own list of
      // modules.
      onEdt(() -> key(KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK));
      waitFor(() -> moduleFrame("Designer users") != null, "Designer users");
   }

   @Test
   void sdiHostsEachModuleInAFrameOfItsOwn() throws Exception {
      logOn("designer", "designer");
      Preferences general = Preferences.getGlobalInstance().node("/gui/general");
      try {
         // With mdi off, a module is expected in a frame of its own; the value is set back to true
         // in finally.
         onEdt(() -> general.put("mdi", false));
         moduleButton("Objects");
         Module module = onEdt(() -> ModuleManager.openModule("OBJECT_MANAGER"));
         CommonFrame frame = onEdt(module::getFrame);
         assertNotSame(MainFrame.getInstance(), frame);
         assertEquals("Objects", frame.getTitle());
         waitFor(frame::isShowing, "the frame of Objects");
      } finally {
         onEdt(() -> general.put("mdi", true));
      }
   }

   @Test
   void ctrlNMAndPAskTheNumberAndShowTheObjectMediaOrPage() throws Exception {
      Session s = logOn("designer", "designer");
      long[] keys = objectMediaAndPage(s, "text");
      String[][] jumps = { { "Go to object", "Objects" }, { "Go to media", "Media" }, { "Go to page", "Pages" } };
      // N, M and P follow the order of keys and jumps: object, media, page.
      int[] codes = { KeyEvent.VK_N, KeyEvent.VK_M, KeyEvent.VK_P };
      for (int i = 0; i < 3; i++) {
         int code = codes[i];
         // The key is sent later because the number dialog is modal and would block onEdt until it
         // closed.
         later(() -> key(code, InputEvent.CTRL_DOWN_MASK));
         InputDialog dialog = window(InputDialog.class, d -> true);
         assertEquals(jumps[i][0], dialog.getTitle());
         long key = keys[i];
         onEdt(() -> {
            find(dialog, NumericField.class, f -> true).setText(String.valueOf(key));
            click(dialog, "OK");
         });
         String module = jumps[i][1];
         // The jump counts only when the module has selected the row whose first column equals the
         // key entered.
         waitFor(() -> moduleFrame(module) != null && String.valueOf(key).equals(selectedId(module)), module + " " + key);
      }
   }

   @Test
   void aboutShowsTheVersionAndInfoAndIsReused() throws Exception {
      start();
      moduleButton("Preferences");
      waitFor(() -> moduleFrame("Preferences") != null, "Preferences");
      onEdt(() -> menu(moduleFrame("Preferences"), "Help", "About"));
      AboutBox box = window(AboutBox.class, b -> true);
      assertTrue(onEdt(() -> findAll(box, JLabel.class).stream().anyMatch(l -> "Version 1.0 (1)".equals(l.getText()))));
      try (InputStream info = getClass().getResourceAsStream("/solvitix/info.txt")) {
         // The text area must match the bundled info.txt, read as UTF-8, character for character.
         assertEquals(new String(info.readAllBytes(), StandardCharsets.UTF_8), onEdt(() -> find(box, JTextArea.class, a -> true).getText()));
      }
      // The button's text includes its padding spaces and must match exactly.
      onEdt(() -> click(box, "    OK    "));
      assertFalse(onEdt(box::isShowing));
      onEdt(() -> menu(moduleFrame("Preferences"), "Help", "About"));
      // Opening About again returns the same window instance.
      assertSame(box, window(AboutBox.class, b -> true));
      onEdt(() -> click(box, "    OK    "));
   }

   @Test
   void logHistoryShowsTheBackgroundExecutionWithItsReport() throws Exception {
      Session s = logOn("designer", "designer");
      String text = "report " + System.nanoTime();
      long object = objectMediaAndPage(s, text)[0];
      // The execution runs in the background, so its records are awaited below rather than checked
      // at once.
      s.startExecution(object);
      moduleButton("Tasks");
      waitFor(() -> moduleFrame("Tasks") != null, "Tasks");
      onEdt(() -> menu(moduleFrame("Tasks"), "Designer", "Log history"));
      waitFor(() -> LogFrame.getInstance().isShowing(), "log history");
      // The finished record is expected twice in a row, the second followed by a blank line and
      // the object's text as the report.
      waitFor(() -> logHistory().contains("Background execution " + object + " started.")
            && logHistory().contains("Background execution " + object + " finished.\n" + "Background execution " + object
                  + " finished.\n\n" + text), "the execution's records");
      // Hides the log frame, reached through getInstance, so it is not left showing after the
      // test.
      onEdt(() -> LogFrame.getInstance().setVisible(false));
   }
}
