/*
 * UI tests of the Object manager's tools, each run through an ObjectManagerDriver on a fresh
 * session. They compile and execute the current object, export and import objects and content
 * text, and search object content. They also test the navigation aids (history, modified list,
 * favourites and the preferences that hide them) and the reference lists and graphs. Objects are
 * created and edited through the UI, then results are awaited in lists, tables, text areas or the
 * server context. Private helpers pick from pull-down lists, click graph nodes and open entries
 * from list frames.
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.modules.ObjectManagerDriver.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvitix.editor.PalioCompilationsPane;
import solvitix.editor.PalioExecutionPane;
import solvitix.gui.History;
import solvitix.modules.ObjectManager.ImportFrame;
import solvitix.tools.relgraph.GraphView;
import solvitix.tools.relgraph.ObjectsListFrame;
import solvitix.tools.search.ObjectsFinder;

import palio.application.log.LogFrame;

import torn.editor.sticky.StickyNote;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.models.SimpleSetModel;
import torn.prefs.Preferences;

class ObjectToolsTest {

   /** Compile lists the server's messages on the unsaved text; a double click goes to the place, from another object too; none is a success. */
   @Test
   void compile() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      OmeaObjectId compiled = d.createObject("Compiled", "c");
      onEdt(() -> d.text.setText("first line\nsee $*999999 here"));
      d.press("Compile");
      JList<?> list = find(find(d.content, PalioCompilationsPane.class, p -> true), JList.class, l -> true);
      waitFor(() -> list.getModel().getSize() == 1 && list.getModel().getElementAt(0).toString().endsWith("(2, 5) : no object $*999999"), "the message");
      // Another object is selected first, so the double click must switch back to the compiled
      // one.
      d.createObject("Other", "o");
      onEdt(() -> {
         list.setSelectedIndex(0);
         // A click count of 2 makes this a double click on the selected message.
         list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false, MouseEvent.BUTTON1));
      });
      assertEquals(compiled, onEdt(() -> d.objects.getSelectedItem()));
      assertEquals(15, onEdt(() -> d.text.getCaretPosition()));
      onEdt(() -> d.text.setText("no references"));
      d.press("Compile");
      // A text without references yields a single success entry.
      waitFor(() -> list.getModel().getSize() == 1 && list.getModel().getElementAt(0).equals("Compilation successful."), "success");
   }

   /** Execute asks to save a modified object first and shows the output; a background run is logged. */
   @Test
   void execute() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      OmeaObjectId included = d.createObject("Included", "i");
      onEdt(() -> d.text.setText("world"));
      d.press("Save");
      OmeaObjectId main = d.createObject("Main", "m");
      // The reference is built from the included object's id, which only produces output after
      // that object was saved above.
      onEdt(() -> d.text.setText("Hello $*" + included));
      JTextArea output = find(find(d.content, PalioExecutionPane.class, p -> true), JTextArea.class, a -> true);
      d.press("Execute");
      // Answer 1 declines saving, so nothing runs and the object stays modified.
      answer("must be saved first", 1);
      assertTrue(d.modified(main), "declined: nothing saved or run");
      d.press("Execute");
      // Answer 0 saves the object and then runs it.
      answer("must be saved first", 0);
      waitFor(() -> output.getText().equals("Hello world"), "the output");
      assertFalse(d.modified(main));

      System.gc(); // the log manager keeps loggers only weakly
      JTable log = get(LogFrame.getInstance(), "table");
      // The row count before the run is kept so that only new entries count.
      int before = onEdt(() -> log.getRowCount());
      d.press("Execute in background");
      Object key = ((SimplePool.Id) main).getKey();
      // A background run adds at least two rows; column 3 of the last one reads "Background
      // execution <key> finished.".
      waitFor(() -> log.getRowCount() >= before + 2 && log.getValueAt(log.getRowCount() - 1, 3).equals("Background execution " + key + " finished."), "both entries in the log frame");
   }

   /** Selected objects go to a file with their notes and come back over a saved edit, or renumbered under another type; content text too. */
   @Test
   void exportAndImport(@TempDir File dir) throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      OmeaObjectId a = d.createObject("A", "a");
      onEdt(() -> {
         d.text.setText("alpha\nsecond line");
         notes(d.text).add(d.text.getDocument(), new StickyNote("note", 1));
      });
      OmeaObjectId b = d.createObject("B", "b");
      onEdt(() -> d.text.setText("beta"));
      d.press("Save all");
      JTable table = (JTable) d.objects.getDetailtSelector().getControl();
      // Both objects are selected so that the export writes them together.
      onEdt(() -> table.setRowSelectionInterval(0, 1));
      d.press("Export selected objects...");
      choose(new File(dir, "objects.xml"));
      waitFor(() -> new File(dir, "objects.xml").length() > 0, "the file");
      // The edit is saved after the export so the modifying import has a stored value to
      // overwrite.
      onEdt(() -> d.text.setText("beta edited"));
      d.press("Save");
      waitFor(() -> !d.modified(b), "the edit saved");
      d.select(d.objects, a);
      d.press("Import objects...");
      ImportFrame modify = window(ImportFrame.class, f -> true);
      // Modifying the existing object overwrites B's saved text with the text in the file.
      onEdt(() -> click(modify, "Modify the existing object"));
      later(() -> click(modify, "OK"));
      choose(new File(dir, "objects.xml"));
      waitFor(() -> "beta".equals(storedText(d, b)), "the imported text stored");
      d.select(d.objects, b);
      assertEquals("beta", onEdt(() -> d.text.getText()), "the imported text, not the saved edit");

      // The new type is selected, so the renumbering import places its copies under it.
      OmeaObjectId other = d.createType(unique("Other "), unique("o"), null);
      d.press("Import objects...");
      ImportFrame frame = window(ImportFrame.class, f -> true);
      onEdt(() -> click(frame, "Create with a different number"));
      later(() -> click(frame, "OK"));
      choose(new File(dir, "objects.xml"));
      SimpleSetModel visible = d.visible;
      // The copies are new objects: two of them, and neither is the original A.
      waitFor(() -> visible.getObjects().size() == 2 && !visible.getObjects().contains(a), "two new objects");
      OmeaObjectId copy = null;
      for (OmeaObjectId id : visible.getObjects())
         if ("A".equals(d.manager.getSession().palio().context().get(id).getAttribute("name")))
            copy = id;
      d.select(d.objects, copy);
      assertEquals(other, onEdt(() -> d.types.getSelectedItem()));
      assertEquals("alpha\nsecond line", onEdt(() -> d.text.getText()));
      // The sticky note exported with A comes back on the copy.
      assertEquals("note", onEdt(() -> notes(d.text).getAll(d.text.getDocument())[0].getText()));

      d.press("Export content to file...");
      choose(new File(dir, "content.txt"));
      waitFor(() -> new File(dir, "content.txt").length() > 0, "the content file");
      onEdt(() -> d.text.setText("changed"));
      d.press("Import content from file...");
      choose(new File(dir, "content.txt"));
      waitFor(() -> d.text.getText().equals("alpha\nsecond line"), "the imported text");
      // Importing content only changes the editor, so the object is left modified.
      assertTrue(d.modified(copy));
   }

   private static Object storedText(ObjectManagerDriver d, OmeaObjectId id) {
      try {
         OmeaContext context = d.manager.getSession().palio().context();
         // The stored text is the "content" attribute of the object that the "tag" reference
         // points to.
         return context.get(context.get(id).getReference("tag")).getAttribute("content");
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   /** Checks: an import needs a type; a file with a record missing a field imports nothing. */
   @Test
   void importChecks(@TempDir File dir) throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      File file = new File(dir, "bad.xml");
      // The second record has no tag field, which makes the file invalid.
      Files.writeString(file.toPath(), "<records><record type='objects'><field name='id'>900001</field><field name='name'>ok</field>"
            + "<field name='tag'>x</field></record><record type='objects'><field name='id'>900002</field><field name='name'>no tag</field></record></records>");
      d.press("Import objects...");
      ImportFrame frame = window(ImportFrame.class, f -> true);
      // Clearing the type combo makes OK fail with a "must be filled in" message.
      onEdt(() -> find(frame, JComboBox.class, c -> true).setSelectedItem(null));
      later(() -> click(frame, "OK"));
      answer("\"Type\" must be filled in", 0);
      // The frame's on-show step is run again before the retry.
      onEdt(() -> frame.frameWasShown());
      later(() -> click(frame, "OK"));
      choose(file);
      answer("Missing field in record data : tag", 0);
      SimplePool objects = (SimplePool) d.manager.getSession().palio().pool("objects");
      // The valid first record is not stored either; the import is all or nothing.
      assertNull(d.manager.getSession().palio().context().get(objects.getObjectId(900001L), false));
   }

   /** Find objects finds a phrase in the unsaved content; opening a hit selects the object. */
   @Test
   void findObjects() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      String phrase = unique("Needle");
      OmeaObjectId found = d.createObject("Found", "f");
      // The phrase is typed in lower case and left unsaved, so the hit depends on the search
      // reading unsaved text regardless of case.
      onEdt(() -> d.text.setText("a " + phrase.toLowerCase() + " in the text"));
      // Another object is selected, so Open must switch back to the found one.
      d.createObject("Other", "o");
      d.press("Find objects...");
      ObjectsFinder finder = window(ObjectsFinder.class, f -> true);
      JList<?> hits = find(finder, JList.class, l -> true);
      onEdt(() -> {
         find(finder, JTextField.class, t -> true).setText(phrase);
         click(finder, "Find");
      });
      waitFor(() -> hits.getModel().getSize() == 1, "one hit");
      onEdt(() -> {
         hits.setSelectedIndex(0);
         click(finder, "Open");
      });
      assertEquals(found, onEdt(() -> d.objects.getSelectedItem()));
   }

   /** History, the modified list and favourites browse to objects; Preferences > Facilities hides and shows them live. */
   @Test
   void navigationAids() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      OmeaObjectId a = d.createObject("A", "a"), b = d.createObject("B", "b");
      // Creating B after A left two history entries, so Previous returns to A.
      d.press("Previous");
      waitFor(() -> a.equals(d.objects.getSelectedItem()), "back to a");
      d.press("Next");
      waitFor(() -> b.equals(d.objects.getSelectedItem()), "forward to b");
      // a move that another selection overtakes is dropped: coming back to its object is a new entry
      History history = new History((type, data) -> {
      });
      for (String item : new String[] { "a", "b" })
         history.add(item);
      // Going back to a and adding c drops b from the forward list; adding a again is a new entry,
      // so nothing lies ahead.
      history.moveBackward();
      history.add("c");
      history.add("a");
      assertFalse(history.canMoveForward());

      // Changing b and then leaving it puts b on the modified list.
      onEdt(() -> d.text.setText("changed"));
      d.select(d.objects, a);
      pick(d, "Modified", b);
      d.press("Add to favorites");
      // Add to favorites becomes disabled once the current object is a favourite.
      waitFor(() -> !d.control("Add to favorites").isEnabled(), "b is a favourite");
      d.select(d.objects, a);
      pick(d, "Favorites", b);

      Preferences facilities = Preferences.getGlobalInstance().node("/gui/facilities");
      String[] keys = { "object-editor-history-enabled", "modified-objects-fast-access-enabled", "favorite-objects-fast-access-enabled" };
      // Switching the three facilities off removes their controls at once; the finally block
      // switches them back on for later tests.
      try {
         for (String key : keys)
            onEdt(() -> facilities.put(key, Boolean.FALSE));
         assertNull(d.control("Previous"));
         assertNull(d.control("Modified"));
         assertNull(d.control("Favorites"));
      } finally {
         for (String key : keys)
            onEdt(() -> facilities.put(key, Boolean.TRUE));
      }
      assertNotNull(d.control("Favorites"));
   }

   /** Picks item in the list that the pull-down button opens; the manager browses to it. */
   private static void pick(ObjectManagerDriver d, String button, Object item) throws Exception {
      d.press(button);
      Window w = window(Window.class, x -> popupList(x) != null);
      onEdt(() -> {
         JList<?> list = popupList(w);
         list.setSelectedValue(item, false);
         list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
      });
      waitFor(() -> item.equals(d.objects.getSelectedItem()), "browsed to " + item);
   }

   private static JList<?> popupList(Window w) {
      return find(w, JList.class, l -> l.isShowing() && SwingUtilities.getAncestorOfClass(JPopupMenu.class, l) != null);
   }

   /** Referenced and referee lists, the partial graph (open, remove node, remove most referenced) and the full graph. */
   @Test
   void relationshipTools() throws Exception {
      ObjectManagerDriver d = new ObjectManagerDriver();
      d.createType(unique("Type "), unique("t"), null);
      OmeaObjectId c = d.createObject("C", "c");
      OmeaObjectId b = d.createObject("B", "b");
      // References form this graph: B refers to C, R to B and C, and A to B and to an id with
      // "99999" appended, which names no created object.
      onEdt(() -> d.text.setText("$*" + c));
      OmeaObjectId r = d.createObject("R", "r");
      onEdt(() -> d.text.setText("$*" + b + " $*" + c));
      OmeaObjectId a = d.createObject("A", "a");
      onEdt(() -> d.text.setText("$*" + b + " $*" + c + "99999"));
      d.press("Save all");

      // The nonexistent id is not listed, so A refers to one object.
      assertEquals(1, openFromList(d, "Show objects referred to", "Objects referred to by " + a, b));
      d.select(d.objects, c);
      // C is referred to by B and R, and B comes first.
      assertEquals(2, openFromList(d, "Show objects referring to this one", "Objects referring to " + c, b));

      d.select(d.objects, r);
      d.press("Show reference graph of the object");
      Window frame = window(Window.class, w -> find(w, GraphView.class, g -> true) != null);
      GraphView graph = find(frame, GraphView.class, g -> true);
      Map<?, ?> nodes = get(get(graph, "referenceGraph"), "nodes");
      // The graph of R holds R and the two objects it refers to.
      assertEquals(Set.of(r, b, c), nodes.keySet());
      // y 235 in the first column hits B's node.
      openNode(d, frame, graph, 235, b);
      // the area repainted for the connection of b to c, in b's own row, covers the whole line
      Method box = GraphView.class.getMethod("getNodeRect", nodes.get(b).getClass());
      Rectangle from = (Rectangle) box.invoke(graph, nodes.get(b)), to = (Rectangle) box.invoke(graph, nodes.get(c));
      Rectangle line = graph.getConnectionRect(from, to, new Rectangle());
      // The connection's area must contain the middle of B's bottom edge and the middle of C's top
      // edge.
      assertTrue(line.contains(from.x + from.width / 2, from.y + from.height - 1) && line.contains(to.x + to.width / 2, to.y), line.toString());
      // Remove node removes the selected node B.
      onEdt(() -> control(frame, "Remove node").doClick(0));
      assertEquals(Set.of(r, c), nodes.keySet());
      // C, the most referenced node left, is removed, leaving R alone.
      onEdt(() -> control(frame, "Remove most referenced node").doClick(0));
      assertEquals(Set.of(r), nodes.keySet());
      openNode(d, frame, graph, 35, r);
      onEdt(() -> frame.dispose());

      d.press("Show full reference graph");
      Window full = window(Window.class, w -> find(w, GraphView.class, g -> true) != null);
      Map<?, ?> all = get(get(find(full, GraphView.class, g -> true), "referenceGraph"), "nodes");
      assertTrue(all.keySet().containsAll(Set.of(a, b, c, r)));
      onEdt(() -> full.dispose());
   }

   /** Selects the node of the first column at y and opens it. */
   private static void openNode(ObjectManagerDriver d, Window frame, GraphView graph, int y, Object node) throws Exception {
      onEdt(() -> {
         graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0, 0, 35, y, 1, false, MouseEvent.BUTTON1));
         control(frame, "Open").doClick(0);
      });
      assertEquals(node, onEdt(() -> d.objects.getSelectedItem()));
   }

   /** Presses the tool, opens the first object of the list frame it shows; returns the size of the list. */
   private static int openFromList(ObjectManagerDriver d, String tool, String title, Object first) throws Exception {
      d.press(tool);
      ObjectsListFrame frame = window(ObjectsListFrame.class, f -> f.getTitle().equals(title));
      JList<?> list = find(frame, JList.class, l -> true);
      onEdt(() -> {
         list.setSelectedIndex(0);
         click(frame, "Open");
         frame.dispose();
      });
      assertEquals(first, onEdt(() -> d.objects.getSelectedItem()));
      return list.getModel().getSize();
   }
}
