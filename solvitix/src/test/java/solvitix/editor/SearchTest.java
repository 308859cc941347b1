/*
 * Drives the find, search-and-replace and go-to-line dialogs of the editor on a two-line text.
 * dialog fires an action with later, because the dialog may be modal, and then fills its text
 * fields in order. painted renders the pane to an image and looks for a colour near an offset to
 * detect match highlighting. The test covers find and find next, replace all with undo, and the
 * range label and clamping of go-to-line.
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static solvitix.RunningDesigner.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import torn.editor.search.FindTextPane;
import torn.editor.search.SearchAndReplacePane;

class SearchTest {

   /** Opens the dialog of the action and fills in its first field (and the second, if given). */
   private static JDialog dialog(EditorFixture f, String action, String... fields) throws Exception {
      later(() -> f.act(action));
      // Search dialogs are recognised by a content pane whose class is other than JPanel; the
      // go-to-line dialog has a plain JPanel and is accepted by its action name instead.
      JDialog d = window(JDialog.class, w -> w.getContentPane().getClass() != javax.swing.JPanel.class || action.equals("go-to-line"));
      onEdt(() -> {
         for (int i = 0; i < fields.length; i++)
            findAll(d, JTextField.class).get(i).setText(fields[i]);
      });
      return d;
   }

   private static boolean painted(EditorFixture f, int offset, Color colour) throws Exception {
      return onEdt(() -> {
         BufferedImage image = new BufferedImage(f.pane.getWidth(), f.pane.getHeight(), BufferedImage.TYPE_INT_RGB);
         f.pane.paint(image.getGraphics());
         Rectangle r = f.pane.modelToView(offset);
         // Scans 20 pixels of the row one pixel below the top of the character box at offset.
         for (int x = r.x; x < r.x + 20; x++)
            if (image.getRGB(x, r.y + 1) == colour.getRGB())
               return true;
         return false;
      });
   }

   @Test
   void findFindNextReplaceAndGoToLine() throws Exception {
      EditorFixture f = EditorFixture.open("one two\none three");
      JDialog find = dialog(f, "find-text", "one");
      assertEquals(FindTextPane.class, find.getContentPane().getClass());
      onEdt(() -> click(find, "Find"));
      assertEquals(0, (int) onEdt(() -> f.pane.getSelectionStart()));
      f.run("find-next");
      // The second "one" starts at offset 8, right after "one two\n".
      assertEquals(8, (int) onEdt(() -> f.pane.getSelectionStart()));
      assertEquals(true, painted(f, 0, Color.yellow));
      // The first match at 0 stays painted yellow although the selection has moved on, while
      // offset 4 inside "two" is not painted.
      assertEquals(false, painted(f, 4, Color.yellow));
      onEdt(() -> find.setVisible(false));

      JDialog replace = dialog(f, "search-and-replace", "one", "1");
      assertEquals(SearchAndReplacePane.class, replace.getContentPane().getClass());
      onEdt(() -> {
         click(replace, "Replace all");
         replace.setVisible(false);
      });
      assertEquals("1 two\n1 three", f.text());
      f.run("undo");
      // A single undo reverts both replacements at once.
      assertEquals("one two\none three", f.text());

      JDialog go = dialog(f, "go-to-line", "x");
      onEdt(() -> click(go, "OK"));
      // A non-number leaves the dialog open, and its label shows the valid range for the two
      // lines.
      assertEquals("Line (1-2):", onEdt(() -> find(go, JLabel.class, l -> true).getText()));
      onEdt(() -> {
         find(go, JTextField.class, t -> true).setText("99");
         click(go, "OK");
      });
      assertEquals(8, (int) onEdt(() -> f.pane.getCaretPosition()));
   }
}
