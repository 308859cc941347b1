/*
 * Drives the editor's text actions through one fixture, starting from "a\n  b\nc"; the text
 * carries over from step to step, so each assertion depends on the edits before it. A selection
 * enables copying, lines shift both ways, line and block comments go on and come off, and a case
 * transform runs on one character. Home alternates between the first non-blank column and the line
 * start. Indent, tab and tab-width preferences are then switched on the event thread and cleared
 * in the finally block.
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solvitix.RunningDesigner.onEdt;

import org.junit.jupiter.api.Test;

import solvitix.editor.features.TextTransformFeature;

import torn.prefs.Preferences;

class TextCommandsTest {

   @Test
   void linesAreShiftedCommentedTransformedAndTabbed() throws Exception {
      EditorFixture f = EditorFixture.open("a\n  b\nc");
      assertFalse(f.pane.getActionMap().get("copy-to-clipboard").isEnabled());
      onEdt(() -> f.pane.selectAll());
      assertTrue(f.pane.getActionMap().get("copy-to-clipboard").isEnabled());
      f.run("shift-line-right");
      assertEquals("\ta\n\t  b\n\tc", f.text());
      f.run("shift-line-left");
      // Shifting left undid the shift right, so the text is again "a\n  b\nc" and offset 4 below
      // is the "b".
      onEdt(() -> f.pane.setCaretPosition(0));
      f.run("comment");
      assertEquals("$//a\n  b\nc", f.text());
      // A second comment on the same line takes the marker off again.
      f.run("comment");
      onEdt(() -> f.pane.select(4, 5));
      f.run("commentBlock");
      assertEquals("a\n  $/*b$*/\nc", f.text());
      // Offsets 4 to 11 span the seven characters of the wrapped "b", so this commentBlock removes
      // the wrapping.
      onEdt(() -> f.pane.select(4, 11));
      f.run("commentBlock");
      onEdt(() -> {
         f.pane.select(4, 5);
         TextTransformFeature.createTextTransformActions(f.pane)[0].actionPerformed(null);
         f.pane.setCaretPosition(5);
      });
      assertEquals("a\n  B\nc", f.text());
      f.run("home");
      // From offset 5, just after "B", home goes to 4, the first non-blank of "  B"; pressed again
      // it goes to 2, the start of that line.
      assertEquals(4, (int) onEdt(() -> f.pane.getCaretPosition()));
      f.run("home");
      assertEquals(2, (int) onEdt(() -> f.pane.getCaretPosition()));

      Preferences misc = EditorFixture.prefs("/gui/editor/misc");
      try {
         int narrow = onEdt(() -> {
            misc.put("indent-engine", "torn.editor.indent.SimpleIndentEngine");
            // At the end of "  B", insert-break opens a line with the same two-space indent; the
            // tab at offset 2 then inserts four spaces, giving "      B".
            f.pane.setCaretPosition(5);
            f.act("insert-break");
            f.pane.setCaretPosition(2);
            misc.put("replace-tabs-with-spaces", true);
            f.act("tab");
            misc.put("tab-size", 2);
            f.pane.getDocument().insertString(0, "\t", null);
            return f.pane.modelToView(1).x;
         });
         assertEquals("\ta\n      B\n  \nc", f.text());
         onEdt(() -> misc.put("tab-size", 8));
         // With a leading tab, the x of offset 1 is the left inset L plus the tab's width: narrow
         // = L + 2w at size 2 and x = L + 8w at size 8, so 4·narrow = x + 3L holds only if the tab
         // width follows tab-size.
         assertEquals(4 * narrow, (int) onEdt(() -> f.pane.modelToView(1).x) + 3 * f.pane.getInsets().left);
      } finally {
         onEdt(() -> {
            misc.put("replace-tabs-with-spaces", null);
            misc.put("tab-size", null);
            misc.put("indent-engine", null);
         });
      }
   }
}
