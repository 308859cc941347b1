/*
 * Checks two automatic-text features of the editor: HTML tags closed while typing into an opened
 * object's pane, which a feature preference switches off, and a statement closer that suggests the
 * keyword ending a PL/SQL block.
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static solvitix.RunningDesigner.*;

import org.junit.jupiter.api.Test;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.autotext.PLSQLStatementCloser;

import torn.editor.syntax.SyntaxDocument;
import torn.prefs.Preferences;

class AutoTextTest {

   @Test
   void htmlTagsAreClosedWhileTypingUntilSwitchedOff() throws Exception {
      EditorFixture f = EditorFixture.open("");
      onEdt(() -> EditorFixture.type(f.pane, "<div>"));
      waitFor(() -> f.pane.getText().equals("<div></div>"), "closed div");
      // Offset 5 is just after the five characters of <div>, between the opening and the closing
      // tag.
      assertEquals(5, (int) onEdt(() -> f.pane.getCaretPosition()));
      Preferences features = EditorFixture.prefs("/gui/editor/features");
      try {
         onEdt(() -> {
            // The flag is set on the event thread together with the typing, so <p> stays unclosed;
            // putting null in the finally block drops the override again.
            features.put("auto-text-html", false);
            EditorFixture.type(f.pane, "<p>");
         });
         assertEquals("<div><p></div>", f.text());
      } finally {
         onEdt(() -> features.put("auto-text-html", null));
      }
   }

   @Test
   void plSqlEndIsClosedWithItsBlockKeywordInPalioScripts() throws Exception {
      String text = "$$(\nloop\n  null;\nend";
      SyntaxDocument doc = new SyntaxDocument(SyntaxHighlightingFeature.createStyleContext(), SyntaxHighlightingFeature.getPalioTokenizer(false, true));
      doc.insertString(0, text, null);
      // The script opens with $$( and its block begins with loop, so after end the closer returns
      // the block keyword preceded by a space.
      assertEquals(" loop", new PLSQLStatementCloser().getAutoText(doc, text.length()));
   }
}
