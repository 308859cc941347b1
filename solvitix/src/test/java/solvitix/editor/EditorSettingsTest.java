/*
 * Checks editor settings reached from the pane's quick menus and from the customize dialog. Font
 * size items change the shared Common style, and the line wrap toggle wraps a long single line.
 * The dialog clamps a typed tab size and undo limit into their ranges before storing them in the
 * misc preferences. Changed preferences are reset to null in a finally block so that later tests
 * see the defaults.
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solvitix.RunningDesigner.*;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

import palio.application.util.MenuCapable;

import torn.editor.syntax.SyntaxDocument;
import torn.gui.NumericField;
import torn.prefs.Preferences;

class EditorSettingsTest {

   /**
    * The menus are MenuCapable objects kept as client properties of the pane, and each call builds
    * a new menu element.
    */
   private static JMenuItem menu(EditorFixture f, String name) throws Exception {
      return onEdt(() -> ((MenuCapable) f.pane.getClientProperty(name)).createMenuElement());
   }

   @Test
   void quickTogglesApplyAndTheCustomizeDialogClampsNumbers() throws Exception {
      EditorFixture f = EditorFixture.open("<b>" + "word ".repeat(400) + "</b>");
      Style common = ((SyntaxDocument) f.pane.getDocument()).getStyleContext().getStyle("Common");
      JMenu size = (JMenu) menu(f, "quick-font-size-adjust-menu");
      onEdt(() -> size.getItem(3).doClick(0));
      assertEquals(16, StyleConstants.getFontSize(common));
      // Clicking item 2 after item 3 checks the change in both directions and leaves the size at
      // 12 points.
      onEdt(() -> size.getItem(2).doClick(0));
      assertEquals(12, StyleConstants.getFontSize(common));

      Preferences misc = EditorFixture.prefs("/gui/editor/misc");
      try {
         JMenuItem wrap = menu(f, "line-wrap-menu");
         onEdt(() -> wrap.doClick(0));
         // With wrapping on, the 400-word single line breaks, so the end of the document lies
         // lower than its start.
         assertTrue(onEdt(() -> f.pane.modelToView(f.pane.getDocument().getLength()).y > f.pane.modelToView(0).y));

         f.run("customize");
         CustomizeEditorDialog dialog = window(CustomizeEditorDialog.class, d -> true);
         // The tab size box is the editable combo whose first item is the integer 1.
         JComboBox<?> tabSize = find(dialog, JComboBox.class, c -> c.isEditable() && Integer.valueOf(1).equals(c.getItemAt(0)));
         JTextField typed = (JTextField) tabSize.getEditor().getEditorComponent();
         onEdt(() -> {
            typed.setText("250");
            find(dialog, NumericField.class, n -> true).setText("1000000");
         });
         // Typing 250 is corrected to 100 in the field itself, and the check is polled because the
         // clamp follows the text change; the undo field's 1000000 is stored as 999999.
         waitFor(() -> typed.getText().equals("100"), "clamped tab size");
         onEdt(() -> {
            // postActionEvent commits the typed combo text before OK is clicked.
            typed.postActionEvent();
            click(dialog, "OK");
         });
         assertEquals(100, misc.get("tab-size"));
         assertEquals(999999, misc.get("undo-redo-limit"));
      } finally {
         onEdt(() -> {
            misc.put("line-wrap-enabled", null);
            misc.put("tab-size", null);
            misc.put("undo-redo-limit", null);
         });
      }
   }
}
