package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static solvitix.RunningDesigner.onEdt;
import static solvitix.RunningDesigner.waitFor;

import java.awt.Color;

import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

import solvitix.editor.features.SyntaxHighlightingFeature;

import torn.editor.syntax.SyntaxDocument;
import torn.prefs.Preferences;

class SyntaxHighlightingTest {

   private static String style(SyntaxDocument doc, String text, String token) {
      return doc.getTokenInfoForPosition(text.indexOf(token) + 1).getTokenStyle();
   }

   @Test
   void palioTokensAreColouredFromTheStartAndStyleChangesApplyLive() throws Exception {
      String text = "<b>$*12 $*pg.home $name $html.link(1) $// note\n</b>";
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
         waitFor(() -> Color.red.equals(StyleConstants.getForeground(doc.getStyleContext().getStyle("Parameter"))), "red parameters");
      } finally {
         onEdt(() -> syntax.put("foreground", null));
      }
   }

   @Test
   void palioScriptsHighlightTheirPlSqlAndCssOnlyWhenEnabled() throws Exception {
      String text = "$$(\nbegin null; end;\n)$$<style>p { color: red }</style>";
      SyntaxDocument doc = new SyntaxDocument(SyntaxHighlightingFeature.createStyleContext(), SyntaxHighlightingFeature.getPalioTokenizer(false, true));
      doc.insertString(0, text, null);
      assertEquals("ScriptMarker", style(doc, text, "$$("));
      assertEquals("Keyword", style(doc, text, "begin"));
      assertEquals("PropertyName", style(doc, text, "color"));
      doc.setTokenizer(SyntaxHighlightingFeature.getPalioTokenizer(false, false));
      assertEquals("NormalText", style(doc, text, "color"));
   }
}
