/*
 * Checks the function picker of the Object manager: it finds abs(Number) of the server module
 * math, shows its documentation and refuses to insert while no object is edited. Once an object is
 * edited, Insert puts the call at the caret, between "a" and "b", and selects it.
 */
package solvitix.pages;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.RunningDesigner.*;
import static solvitix.pages.PagesUi.*;

import java.awt.Container;

import javax.swing.JEditorPane;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import solvitix.parts.SelectFunctionFrame;
import solvitix.project.Session;

import torn.omea.framework.core.OmeaObjectId;

class InsertFunctionTest {

   @Test
   void functionOfAServerModuleIsInsertedAtTheCaretOnlyIntoAnEditedObject() throws Exception {
      Session s = logOn("designer", "designer");
      OmeaObjectId type = make(s, "types", "name", unique("t"), "code", "t");
      String name = unique("o");
      make(s, "objects", "type", type, "name", name, "code", "t." + name);
      Container om = open("OBJECT_MANAGER");

      SelectFunctionFrame f = pressFor(om, "Insert a function call", SelectFunctionFrame.class);
      JTree tree = find(f, JTree.class, x -> true);
      // Rows of math are expanded first; a path of three components is the root, math and one of
      // its functions.
      waitFor(() -> {
         for (int i = 0; i < tree.getRowCount(); i++)
            if (tree.getPathForRow(i).getLastPathComponent().toString().equals("math"))
               tree.expandRow(i);
         for (int i = 0; i < tree.getRowCount(); i++) {
            TreePath p = tree.getPathForRow(i);
            if (p.getPathCount() == 3 && p.getLastPathComponent().toString().equals("abs(Number)")) {
               tree.setSelectionPath(p);
               return true;
            }
         }
         return false;
      }, "math.abs");
      assertTrue(onEdt(() -> find(f, JEditorPane.class, x -> x.getText().contains("abs</strong>(Number)")) != null));
      answer("Cannot load the documentation", 0);
      later(() -> click(f, "Insert"));
      // With no edited object Insert is refused; later is used since the refusal is modal.
      answer("No editor to insert into", 0);

      JTextComponent editor = editObject(om, type, name);
      onEdt(() -> click(f, "Insert"));
      // editObject left "ab" with the caret at 1, so the text must read a$math.abs((Number))b.
      waitInserted(editor, "$math.abs((Number))");
   }
}
