/*
 * Checks the token styles of the syntax document behind the editor pane and of the preview in the
 * text preferences editor. style looks up the style name of the token one character into the first
 * occurrence of a string. The first test covers object references, parameters, functions, comments
 * and tags. It then shows that a changed foreground preference reaches its style, and that CSS
 * highlighting can be switched off and back on. The second test checks PL/SQL inside a script in
 * the preview.
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static solvitix.RunningDesigner.find;
import static solvitix.RunningDesigner.onEdt;
import static solvitix.RunningDesigner.waitFor;

import java.awt.Color;
import java.awt.Container;

import javax.swing.JEditorPane;

import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

import solvitix.RunningDesigner;
import solvitix.customize.TextPreferencesEditor;

import torn.editor.syntax.SyntaxDocument;
import torn.prefs.Preferences;

class SyntaxHighlightingTest {

   private static String style(SyntaxDocument doc, String text, String token) {
      // indexOf + 1 reads a position inside the token rather than at its boundary with the
      // previous one; a string absent from the text would read offset 0.
      return doc.getTokenInfoForPosition(text.indexOf(token) + 1).getTokenStyle();
   }

   @Test
   void palioTokensAreColouredFromTheStartAndStyleChangesApplyLive() throws Exception {
      String text = "<b>$*12 $*pg.home $name $html.link(1) $// note\n</b><style>p { color: red }</style>";
      EditorFixture f = EditorFixture.open(text);
      SyntaxDocument doc = onEdt(() -> (SyntaxDocument) f.pane.getDocument());
      assertEquals("ObjectReference", style(doc, text, "$*12"));
      assertEquals("ObjectReferenceCode", style(doc, text, "$*pg"));
      assertEquals("Parameter", style(doc, text, "$name"));
      assertEquals("PalioFunction", style(doc, text, "$html"));
      assertEquals("PalioComment", style(doc, text, "$//"));
      assertEquals("TagName", style(doc, text, "<b"));
      assertEquals(new Color(0x0000cc), StyleConstants.getForeground(doc.getStyleContext().getStyle("ObjectReference")));
      Preferences syntax = EditorFixture.prefs("/gui/editor/text-appeareance/syntax/Parameter");
      try {
         onEdt(() -> syntax.put("foreground", Color.red));
         // The style changes some time after the preference does, so the check is polled.
         waitFor(() -> Color.red.equals(StyleConstants.getForeground(doc.getStyleContext().getStyle("Parameter"))), "red parameters");
         onEdt(() -> EditorFixture.prefs("/gui/editor/features").put("css-syntax-highlighting-enabled", false));
         // With CSS highlighting off, "color" inside the style block is plain text; once the
         // finally block resets the flag, it is a property name again.
         assertEquals("NormalText", style(doc, text, "color"));
      } finally {
         onEdt(() -> {
            syntax.put("foreground", null);
            EditorFixture.prefs("/gui/editor/features").put("css-syntax-highlighting-enabled", null);
         });
      }
      assertEquals("PropertyName", style(doc, text, "color"));
   }

   @Test
   void thePalioPreviewOfThePreferencesHighlightsPlSqlInScripts() throws Exception {
      // start runs before the preferences editor is built, since this test does not log on.
      RunningDesigner.start();
      // The preview is taken from a newly built TextPreferencesEditor, not from an editor that is
      // already open.
      JEditorPane preview = onEdt(() -> find((Container) new TextPreferencesEditor(false).getPane(), JEditorPane.class, p -> true));
      SyntaxDocument doc = (SyntaxDocument) preview.getDocument();
      String text = onEdt(() -> preview.getText());
      assertEquals("ScriptMarker", style(doc, text, "$$("));
      assertEquals("Keyword", style(doc, text, "begin"));
   }
}
