/*
 * Tests the media selection frame opened from the object manager. The first test uploads two
 * generated PNG files under a type, one of them without an extension, and checks their MIME type
 * and size. It then replaces the selected media's content from a file, saves it back, compares the
 * bytes, and checks the message when saving to a full device fails. The second test inserts
 * references into an object's editor: an img tag sized 0 by 0 while the preview is hidden, the
 * image's own size while it is shown, and a quoted $mediaURL for other media, also reached through
 * the Ctrl+M go-to dialog. Files are written to a temporary folder, and media rows are looked up
 * by name through the session.
 */
package solvitix.pages;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.pages.PagesUi.*;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.parts.SelectMediaFrame;
import solvitix.project.Session;
import solvitix.util.Utils;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.queries.Queries;

class SelectMediaTest {

   @Test
   void filesAreUploadedUnderTheTypeWithTheirMimeTypeAndTheContentIsPutAndGot() throws Exception {
      Session s = logOn("designer", "designer");
      OmeaObjectId type = make(s, "types", "name", unique("t"), "code", "t");
      File dir = Files.createTempDirectory("media").toFile();
      byte[] png = png(30, 20), png2 = png(7, 5);
      String red = unique("red"), noName = unique("noext");
      File image = write(dir, red + ".png", png), noext = write(dir, noName, png2);
      SelectMediaFrame f = openMedia();

      // Run through later so the message raised when no category is selected does not block the
      // test thread, which then answers it.
      later(f::createElement);
      answer("Select a category first", 0);
      // The New media button stays disabled until a category node is selected.
      assertFalse(onEdt(() -> find(f, javax.swing.AbstractButton.class, b -> "New media".equals(b.getToolTipText())).isEnabled()));

      selectNode(f, type);
      press(f, "New media");
      choose(image, noext);
      selectRow(f, red);
      // The file without an extension is still expected to be image/png, so its type must be found
      // from more than its name.
      assertEquals("image/png", mime(s, red));
      selectRow(f, noName);
      assertEquals("image/png", mime(s, noName));
      // noext, the row last selected, holds png2, the 7 by 5 image, so Size must show that image's
      // formatted length.
      assertEquals(Utils.formatBytes(png2.length), text(f, "Size"));

      press(f, "Load from file...");
      choose(image);
      // Loading image into the selected noext row replaces its content, so Size changes to the
      // length of the 30 by 20 PNG and File name becomes image's name.
      waitFor(() -> Utils.formatBytes(png.length).equals(text(f, "Size")) && image.getName().equals(text(f, "File name")),
            "put content");
      File got = new File(dir, "got");
      press(f, "Save to file...");
      choose(got);
      // The length is polled first because the save finishes in its own time; the byte comparison
      // follows once the length matches.
      waitFor(() -> got.length() == png.length, "got content");
      assertArrayEquals(png, Files.readAllBytes(got.toPath()));
      press(f, "Save to file...");
      choose(new File("/dev/full")); // a full disk: the write fails when the buffer is flushed
      // The error message names the target only by its last segment, full.
      answer("Cannot save the file full.", 0);
   }

   @Test
   void imageIsInsertedAsATagSizedByThePreviewOtherMediaAsTheirUrl() throws Exception {
      Session s = logOn("designer", "designer");
      OmeaObjectId type = make(s, "types", "name", unique("t"), "code", "t");
      String name = unique("o");
      make(s, "objects", "type", type, "name", name, "code", "t." + name);
      File dir = Files.createTempDirectory("media").toFile();
      Container om = open("OBJECT_MANAGER");
      // The editor returned for the object is where each Select inserts its reference.
      JTextComponent editor = editObject(om, type, name);
      SelectMediaFrame f = openMedia();
      selectNode(f, type);
      press(f, "New media");
      String pic = unique("pic"), notes = unique("notes"), other = unique("pic");
      choose(write(dir, pic + ".png", png(30, 20)), write(dir, notes + ".txt", "hello".getBytes()), write(dir, other + ".png", png(50, 40)));

      selectRow(f, notes);
      selectRow(f, pic);
      String key = media(s, pic).getId().toString();
      press(f, "Select");
      answer("open the preview first", 0);
      // With the preview never opened, Select warns and still inserts the tag, with width and
      // height 0.
      waitInserted(editor, "<img src=\"$mediaURL(" + key + ")\" width=\"0\" height=\"0\" border=\"0\" />");

      // Resetting the text to "ab" with the caret between the letters gives each insertion a known
      // place.
      onEdt(() -> editor.setText("ab"));
      onEdt(() -> editor.setCaretPosition(1));
      // The frame's two-tab pane is switched to its second tab, the preview, so the tag carries
      // the picture's 30 by 20 size.
      onEdt(() -> find(f, JTabbedPane.class, p -> p.getTabCount() == 2).setSelectedIndex(1));
      press(f, "Select");
      waitInserted(editor, "<img src=\"$mediaURL(" + key + ")\" width=\"30\" height=\"20\" border=\"0\" />");

      // the preview hidden again, another image is selected: the one shown is not its size
      onEdt(() -> editor.setText("ab"));
      onEdt(() -> editor.setCaretPosition(1));
      onEdt(() -> find(f, JTabbedPane.class, p -> p.getTabCount() == 2).setSelectedIndex(0));
      selectRow(f, other);
      press(f, "Select");
      answer("open the preview first", 0);
      // other is 50 by 40, and the last preview showed 30 by 20, yet the tag still gets 0 by 0.
      waitInserted(editor, "<img src=\"$mediaURL(" + media(s, other).getId() + ")\" width=\"0\" height=\"0\" border=\"0\" />");

      String notesKey = media(s, notes).getId().toString();
      // The key press goes through later so the modal "Go to media" dialog it opens can be found
      // and filled by the test thread.
      later(() -> MainFrame.getInstance().dispatchEvent(new KeyEvent(MainFrame.getInstance(), KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_M, KeyEvent.CHAR_UNDEFINED)));
      java.awt.Dialog go = dialog("Go to media");
      // The first text component found in the dialog gets the notes media's key.
      onEdt(() -> find(go, JTextComponent.class, x -> true).setText(notesKey));
      later(() -> click(go, "OK"));
      waitFor(() -> {
         // Only a showing table that holds the notes row counts; the wait ends when that row is
         // the selected one.
         javax.swing.JTable t = find(f, javax.swing.JTable.class, x -> x.isShowing() && row(x, notes) >= 0);
         return t != null && t.getSelectedRow() == row(t, notes);
      }, "Ctrl+M selects the media");
      onEdt(() -> editor.setText("ab"));
      onEdt(() -> editor.setCaretPosition(1));
      press(f, "Select");
      // For the text file, only the quoted $mediaURL of its key is checked, not a surrounding tag.
      waitInserted(editor, "\"$mediaURL(" + notesKey + ")\"");
   }

   private static SelectMediaFrame openMedia() throws Exception {
      Container om = open("OBJECT_MANAGER");
      // The frame is the one that the object manager's "Insert a media reference" button brings
      // up.
      return pressFor(om, "Insert a media reference", SelectMediaFrame.class);
   }

   /** Picks the files in the showing file chooser and approves. */
   private static void choose(File... files) throws Exception {
      // The dialog is found as the window that contains a file chooser.
      JDialog d = window(JDialog.class, x -> find(x, JFileChooser.class, c -> true) != null);
      onEdt(() -> {
         JFileChooser c = find(d, JFileChooser.class, x -> true);
         // A chooser without multiple selection gets only the first file, and the rest are
         // ignored.
         if (c.isMultiSelectionEnabled())
            c.setSelectedFiles(files);
         else
            c.setSelectedFile(files[0]);
         c.approveSelection();
      });
   }

   private static String mime(Session s, String name) throws Exception {
      // The MIME type is computed from the stored media row, not from the file on disk.
      return Utils.getMIMEType(s.palio().context(), media(s, name));
   }

   private static OmeaObject media(Session s, String name) throws Exception {
      // Scans every media row and returns the first whose name matches, or null when none does.
      QueryResult r = s.palio().context().select(Queries.all(s.palio().pool("media")), 0);
      while (r.hasNext()) {
         OmeaObject m = r.next();
         if (name.equals(m.getAttribute("name")))
            return m;
      }
      return null;
   }

   private static byte[] png(int w, int h) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Encodes a blank w by h RGB image, so images of different sizes give byte arrays of
      // different lengths.
      ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
      return out.toByteArray();
   }

   private static File write(File dir, String name, byte[] content) throws Exception {
      File f = new File(dir, name);
      // Files.write creates the file or truncates an existing one before writing.
      Files.write(f.toPath(), content);
      return f;
   }
}
