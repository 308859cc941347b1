/*
 * Checks the gutter beside the editor pane. The line numbering toggle is shared by every menu
 * element made from one MenuCapable, and turning it on puts a LineNumberPane as the gutter's first
 * component. Tags listed in a feature preference become collapsible blocks whose fold marks sit in
 * the gutter's second component. The test also jumps from an opening tag to its end tag, and it
 * resets the changed preferences to null afterwards.
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solvitix.RunningDesigner.*;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.RepaintManager;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

import palio.application.util.MenuCapable;

import torn.editor.features.LineNumberPane;
import torn.editor.gutter.Gutter;
import torn.prefs.Preferences;

class GutterTest {

   private static Gutter gutter(EditorFixture f) {
      return find((Container) f.manager.getContentEditor(), Gutter.class, g -> true);
   }

   /**
    * Returns the top of the character box at offset and turns the checked BadLocationException
    * into an unchecked one, so the helper can be used inside lambdas.
    */
   private static int y(EditorFixture f, int offset) {
      try {
         return f.pane.modelToView(offset).y;
      } catch (BadLocationException e) {
         throw new IllegalStateException(e);
      }
   }

   @Test
   void lineNumberingTogglesInEveryMenuAndEditor() throws Exception {
      EditorFixture f = EditorFixture.open("a\nb");
      MenuCapable menu = (MenuCapable) f.pane.getClientProperty("line-numbering-menu");
      // Two elements are built from the same menu; clicking the first must select the second,
      // which shows they follow one shared state.
      JMenuItem one = onEdt(menu::createMenuElement), two = onEdt(menu::createMenuElement);
      try {
         onEdt(() -> one.doClick(0));
         assertTrue(two.isSelected());
         assertTrue(onEdt(() -> gutter(f).getComponent(0) instanceof LineNumberPane));
      } finally {
         // Resetting line-numbering-enabled to null removes the numbers again, which the assertion
         // after the finally block checks.
         onEdt(() -> EditorFixture.prefs("/gui/editor/misc").put("line-numbering-enabled", null));
      }
      assertFalse(onEdt(() -> gutter(f).getComponent(0) instanceof LineNumberPane));
   }

   @Test
   void listedTagBlocksCollapseFromTheGutterAndJumpToTheirEndTag() throws Exception {
      Preferences features = EditorFixture.prefs("/gui/editor/features");
      // The tag list is set before the editor opens, so table is already collapsible when the
      // fixture shows the text.
      onEdt(() -> features.put("text-block-collapsing-tag-list", "table"));
      try {
         EditorFixture f = EditorFixture.open("<table>\n<tr>\n</tr>\n</table>\nend");
         JComponent folds = (JComponent) onEdt(() -> gutter(f).getComponent(1));
         AtomicBoolean gutterRepainted = new AtomicBoolean();
         waitFor(() -> {
            folds.getMouseListeners()[0].mousePressed(new MouseEvent(folds, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
            // Records whether the gutter has a pending dirty region after the press, that is,
            // whether it was asked to repaint.
            gutterRepainted.set(!RepaintManager.currentManager(folds).getDirtyRegion(gutter(f)).isEmpty());
            return y(f, 9) == y(f, 0) && y(f, 29) > y(f, 0);
         }, "collapsed table");
         assertTrue(gutterRepainted.get());

         onEdt(() -> f.pane.setCaretPosition(1));
         waitFor(() -> f.pane.getActionMap().get("jump-to-related-token").isEnabled(), "mark");
         f.run("jump-to-related-token");
         // Caret 1 is inside <table; 27 is the offset just past </table>, which spans offsets 19
         // to 26.
         assertEquals(27, (int) onEdt(() -> f.pane.getCaretPosition()));
      } finally {
         onEdt(() -> features.put("text-block-collapsing-tag-list", null));
      }
   }
}
