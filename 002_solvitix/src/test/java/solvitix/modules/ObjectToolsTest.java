package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.modules.ObjectManagerDriver.*;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvitix.editor.PalioCompilationsPane;
import solvitix.editor.PalioExecutionPane;
import solvitix.modules.ObjectManager.ImportFrame;

import torn.editor.sticky.StickyNote;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.models.SimpleSetModel;

class ObjectToolsTest {

   /** Job 13: Compile lists the server's messages on the unsaved text; a double click goes to the place; none is a success. */
   @Test
   void compile() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      d.createObject("Compiled", "c");
      onEdt(() -> d.text.setText("first line\nsee $*999999 here"));
      d.press("Compile");
      JList<?> list = find(find((Container) get(d.manager, "contentPane"), PalioCompilationsPane.class, p -> true), JList.class, l -> true);
      waitFor(() -> list.getModel().getSize() == 1 && list.getModel().getElementAt(0).toString().endsWith("(2, 5) : no object $*999999"), "the message");
      onEdt(() -> {
         list.setSelectedIndex(0);
         list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false, MouseEvent.BUTTON1));
      });
      assertEquals(15, onEdt(() -> d.text.getCaretPosition()));
      onEdt(() -> d.text.setText("no references"));
      d.press("Compile");
      waitFor(() -> list.getModel().getSize() == 1 && list.getModel().getElementAt(0).equals("Compilation successful."), "success");
   }

   /** Job 14: Execute asks to save a modified object first and shows the output; a background run is logged. */
   @Test
   void execute() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      OmeaObjectId included = d.createObject("Included", "i");
      onEdt(() -> d.text.setText("world"));
      d.press("Save");
      OmeaObjectId main = d.createObject("Main", "m");
      onEdt(() -> d.text.setText("Hello $*" + included));
      JTextArea output = find(find((Container) get(d.manager, "contentPane"), PalioExecutionPane.class, p -> true), JTextArea.class, a -> true);
      d.press("Execute");
      answer("must be saved first", 1);
      assertTrue(d.modified(main), "declined: nothing saved or run");
      d.press("Execute");
      answer("must be saved first", 0);
      waitFor(() -> output.getText().equals("Hello world"), "the output");
      assertFalse(d.modified(main));

      List<String> logged = new CopyOnWriteArrayList<>();
      Handler handler = new Handler() {
         public void publish(LogRecord r) {
            logged.add(r.getMessage());
         }

         public void flush() {
         }

         public void close() {
         }
      };
      Logger.getLogger("solvitix.services.executor").addHandler(handler);
      try {
         d.press("Execute in background");
         Object key = ((SimplePool.Id) main).getKey();
         waitFor(() -> logged.contains("Background execution " + key + " started.") && logged.contains("Background execution " + key + " finished."), "both log entries");
      } finally {
         Logger.getLogger("solvitix.services.executor").removeHandler(handler);
      }
   }

   /** Job 15: selected objects go to a file with their notes and come back renumbered under another type; content text too. */
   @Test
   void exportAndImport(@TempDir File dir) throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      OmeaObjectId a = d.createObject("A", "a");
      onEdt(() -> {
         d.text.setText("alpha\nsecond line");
         notes(d.text).add(d.text.getDocument(), new StickyNote("note", 1));
      });
      d.createObject("B", "b");
      onEdt(() -> d.text.setText("beta"));
      d.press("Save all");
      JTable table = (JTable) d.objects.getDetailtSelector().getControl();
      onEdt(() -> table.setRowSelectionInterval(0, 1));
      d.press("Export selected objects...");
      choose(new File(dir, "objects.xml"));
      waitFor(() -> new File(dir, "objects.xml").length() > 0, "the file");

      OmeaObjectId other = d.createType(unique("Other "), unique("o"), null);
      d.press("Import objects...");
      ImportFrame frame = window(ImportFrame.class, f -> true);
      onEdt(() -> click(frame, "Create with a different number"));
      later(() -> click(frame, "OK"));
      choose(new File(dir, "objects.xml"));
      SimpleSetModel visible = get(d.manager, "visibleObjects");
      waitFor(() -> visible.getObjects().size() == 2 && !visible.getObjects().contains(a), "two new objects");
      OmeaObjectId copy = null;
      for (OmeaObjectId id : visible.getObjects())
         if ("A".equals(d.manager.getSession().palio().context().get(id).getAttribute("name")))
            copy = id;
      d.select(d.objects, copy);
      assertEquals(other, onEdt(() -> d.types.getSelectedItem()));
      assertEquals("alpha\nsecond line", onEdt(() -> d.text.getText()));
      assertEquals("note", onEdt(() -> notes(d.text).getAll(d.text.getDocument())[0].getText()));

      d.press("Export content to file...");
      choose(new File(dir, "content.txt"));
      waitFor(() -> new File(dir, "content.txt").length() > 0, "the content file");
      onEdt(() -> d.text.setText("changed"));
      d.press("Import content from file...");
      choose(new File(dir, "content.txt"));
      waitFor(() -> d.text.getText().equals("alpha\nsecond line"), "the imported text");
   }

   /** Job 15 checks: an import needs a type; a file with a record missing a field imports nothing. */
   @Test
   void importChecks(@TempDir File dir) throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      File file = new File(dir, "bad.xml");
      Files.writeString(file.toPath(), "<records><record type='objects'><field name='id'>900001</field><field name='name'>ok</field>"
            + "<field name='tag'>x</field></record><record type='objects'><field name='id'>900002</field><field name='name'>no tag</field></record></records>");
      d.press("Import objects...");
      ImportFrame frame = window(ImportFrame.class, f -> true);
      onEdt(() -> find(frame, JComboBox.class, c -> true).setSelectedItem(null));
      later(() -> click(frame, "OK"));
      answer("\"Type\" must be filled in", 0);
      onEdt(() -> frame.frameWasShown());
      later(() -> click(frame, "OK"));
      choose(file);
      answer("Missing field in record data : tag", 0);
      SimplePool objects = (SimplePool) d.manager.getSession().palio().pool("objects");
      assertNull(d.manager.getSession().palio().context().get(objects.getObjectId(900001L), false));
   }
}
