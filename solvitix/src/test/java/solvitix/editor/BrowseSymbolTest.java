/*
 * Exercises symbol browsing in the editor: hover tips and the browse-symbol-at-cursor action, for
 * an object reference written by numeric key, one written by code, a known function and an unknown
 * one. A second object is created so that both references have a target. tip reads the tool tip at
 * a text offset, and browse moves the caret there and fires the action once it is enabled.
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solvitix.RunningDesigner.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import torn.omea.framework.core.OmeaObjectId;

class BrowseSymbolTest {

   /**
    * Builds a synthetic mouse-moved event just inside the character box at offset, so the pane
    * computes the tip as it would under the pointer.
    */
   private static String tip(EditorFixture f, int offset) throws Exception {
      return onEdt(() -> {
         Rectangle r = f.pane.modelToView(offset);
         return f.pane.getToolTipText(new MouseEvent(f.pane, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 1, r.y + 2, 0, false));
      });
   }

   /**
    * The action's enabled state follows the caret, so it is polled; the action is fired with later
    * because it may open a modal dialog that would block the caller.
    */
   private static void browse(EditorFixture f, int offset) throws Exception {
      onEdt(() -> f.pane.setCaretPosition(offset));
      waitFor(() -> f.pane.getActionMap().get("browse-symbol-at-cursor").isEnabled(), "symbol at " + offset);
      later(() -> f.act("browse-symbol-at-cursor"));
   }

   @Test
   void browsesObjectsByIdAndCodeAndFunctionsAndDescribesThemOnHover() throws Exception {
      EditorFixture f = EditorFixture.open("x");
      OmeaObjectId other = EditorFixture.create(f.session, "y");
      String code = (String) f.session.palio().context().get(other).getAttribute("code");
      String text = "$*" + ((torn.omea.framework.core.std.SimplePool.Id) other).getKey() + " $*" + code + " $math.abs(1) $no.such(2)";
      onEdt(() -> f.pane.setText(text));
      assertEquals(f.session.palio().context().get(other).getAttribute("name"), tip(f, 1));
      assertTrue(tip(f, text.indexOf("$math") + 1).contains("abs("));
      assertEquals(solvitix.util.Language.getText("functions.no-such-function"), tip(f, text.indexOf("$no") + 1));

      browse(f, text.indexOf("$no") + 1);
      assertTrue(answer("no.such", null).contains("no.such"));
      browse(f, 1);
      waitFor(() -> other.equals(f.pane.getClientProperty("content")), "object by id");
      // The fixture's own object is shown again first, so the by-code browse below is seen as a
      // change of content.
      onEdt(() -> f.manager.showItem(f.id));
      waitFor(() -> f.id.equals(f.pane.getClientProperty("content")), "back");
      // indexOf(" $*") finds the space before the second reference, and + 2 lands inside it, on
      // the *.
      browse(f, text.indexOf(" $*") + 2);
      waitFor(() -> other.equals(f.pane.getClientProperty("content")), "object by code");
   }
}
