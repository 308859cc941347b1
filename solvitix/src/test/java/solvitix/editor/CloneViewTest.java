/*
 * Opens a clone view of an object's editor and checks that it shares the original pane's document
 * and undo history. It also checks that the first button of its toolbar saves the object once the
 * clone has edited it. The window is found by a title built from the object's name, and it is
 * disposed at the end.
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solvitix.RunningDesigner.*;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

class CloneViewTest {

   @Test
   void cloneSharesTheDocumentAndHistoryAndSavesTheObject() throws Exception {
      EditorFixture f = EditorFixture.open("abc");
      String name = (String) f.session.palio().context().get(f.id).getAttribute("name");
      f.run("clone-view");
      JFrame frame = window(JFrame.class, w -> ("Clone view: " + name).equals(w.getTitle()));
      JEditorPane clone = find(frame, JEditorPane.class, p -> true);
      assertSame(f.pane.getDocument(), clone.getDocument());
      // The save button is taken as the first toolbar component; it starts disabled because the
      // object has no changes yet.
      AbstractButton save = find(frame, JToolBar.class, t -> true).getComponentAtIndex(0) instanceof AbstractButton b ? b : null;
      assertFalse(save.isEnabled());
      onEdt(() -> {
         clone.setCaretPosition(3);
         EditorFixture.type(clone, "d");
      });
      assertEquals("abcd", f.text());
      // An edit typed in the clone enables undo in the original pane, showing the history is
      // shared.
      assertTrue(f.pane.getActionMap().get("undo").isEnabled());
      assertTrue(save.isEnabled());
      onEdt(() -> save.doClick(0));
      waitFor(() -> !f.modified(), "saved from the clone");
      // Reads the stored text back from the context, following the object's tag reference to its
      // content attribute.
      assertEquals("abcd", f.session.palio().context().get(f.session.palio().context().get(f.id).getReference("tag")).getAttribute("content"));
      onEdt(() -> frame.dispose());
   }
}
