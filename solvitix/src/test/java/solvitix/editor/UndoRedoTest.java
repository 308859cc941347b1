/*
 * Checks that undo takes typed characters back in one step and that its history survives a save.
 * It then lowers undo-redo-limit to one and turns off undo-after-save-enabled, and checks that
 * each change shrinks or drops the history. Both preferences are cleared in the finally block.
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solvitix.RunningDesigner.onEdt;

import javax.swing.Action;

import org.junit.jupiter.api.Test;

import torn.prefs.Preferences;

class UndoRedoTest {

   @Test
   void undoAndRedoKeepTheirHistoryOverASaveWithinTheLimit() throws Exception {
      EditorFixture f = EditorFixture.open("abc");
      Action undo = f.pane.getActionMap().get("undo");
      assertFalse(undo.isEnabled());
      onEdt(() -> {
         f.pane.setCaretPosition(3);
         EditorFixture.type(f.pane, "de");
      });
      // One undo removes both typed characters.
      f.run("undo");
      assertEquals("abc", f.text());
      f.run("redo");
      assertEquals("abcde", f.text());
      f.save();
      // Undo is still enabled after the save, so the history outlasts it.
      assertTrue(undo.isEnabled());
      f.run("undo");
      assertEquals("abc", f.text());
      Preferences misc = EditorFixture.prefs("/gui/editor/misc");
      try {
         onEdt(() -> {
            misc.put("undo-redo-limit", 1);
            EditorFixture.type(f.pane, "1\n2");
         });
         f.run("undo");
         // With a limit of one, a single undo empties the history.
         assertFalse(undo.isEnabled());
         onEdt(() -> misc.put("undo-after-save-enabled", false));
         f.save();
         assertFalse(undo.isEnabled());
      } finally {
         onEdt(() -> {
            misc.put("undo-redo-limit", null);
            misc.put("undo-after-save-enabled", null);
         });
      }
   }
}
