/*
 * Checks that the object and page reference buttons of the Object manager open a selector by
 * category and insert "$*" followed by the object id, or a pageURL call with the page id, at the
 * caret of the edited object. Before the second pick the text is reset to "ab" with the caret at
 * 1, as editObject had set it, so waitInserted checks both inserts the same way.
 */
package solvitix.pages;

import static solvitix.RunningDesigner.*;
import static solvitix.pages.PagesUi.*;

import java.awt.Container;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import solvitix.project.Session;
import solvitix.select.CategorizedSelectionFrame;

import torn.omea.framework.core.OmeaObjectId;

class InsertObjectAndPageTest {

   @Test
   void objectReferenceAndPageUrlArePickedByCategoryAndInserted() throws Exception {
      Session s = logOn("designer", "designer");
      OmeaObjectId type = make(s, "types", "name", unique("t"), "code", "t");
      String name = unique("o"), page = unique("p");
      OmeaObjectId object = make(s, "objects", "type", type, "name", name, "code", "t." + name);
      OmeaObjectId pageId = make(s, "pages", "type", type, "name", page, "code", "t." + page);
      Container om = open("OBJECT_MANAGER");
      JTextComponent editor = editObject(om, type, name);

      pick(pressFor(om, "Insert an object reference", CategorizedSelectionFrame.class), type, name);
      waitInserted(editor, "$*" + object);

      onEdt(() -> {
         editor.setText("ab");
         editor.setCaretPosition(1);
      });
      pick(pressFor(om, "Insert a page reference", CategorizedSelectionFrame.class), type, page);
      waitInserted(editor, "$page.pageURL(" + pageId + ")");
   }

   private static void pick(CategorizedSelectionFrame f, OmeaObjectId type, String name) throws Exception {
      selectNode(f, type);
      selectRow(f, name);
      onEdt(() -> click(f, "OK"));
   }
}
