/*
 * Follows a sticky note through its life in the editor. It is created at the caret through a
 * dialog, recoloured from the popup of the note's label, shifted by text inserted before it,
 * saved, reloaded in a new session and deleted. notes reads the notes of the pane's document
 * through the sticky-notes manager client property. notePopup sends a right press to the note
 * label and then builds the feature's popup menu for the pane.
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solvitix.RunningDesigner.*;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import solvitix.editor.features.StickyNotesFeature;

import torn.editor.sticky.StickyNote;
import torn.editor.sticky.StickyNotesManager;

class StickyNotesTest {

   private static StickyNote[] notes(EditorFixture f) throws Exception {
      return onEdt(() -> ((StickyNotesManager) f.pane.getClientProperty("sticky-notes")).getStickyNotes().getAll(f.pane.getDocument()));
   }

   /** The popup menu of the note's label, as a right click opens it. */
   private static JPopupMenu notePopup(EditorFixture f) throws Exception {
      waitFor(() -> find(f.pane, JLabel.class, l -> true) != null, "note label");
      return onEdt(() -> {
         JLabel label = find(f.pane, JLabel.class, l -> true);
         // The right press reaches the label's first mouse listener before the popup is built, as
         // it would with a real right click.
         label.getMouseListeners()[0].mousePressed(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON3));
         return StickyNotesFeature.createStickyNotesPopupMenu(f.pane);
      });
   }

   @Test
   void notesAreAddedEditedColouredMovedSavedAndDeleted() throws Exception {
      EditorFixture f = EditorFixture.open("hello world");
      onEdt(() -> f.pane.setCaretPosition(6));
      later(() -> f.act("new-sticky-note"));
      // The note editor is the dialog that contains a text area.
      JDialog dialog = window(JDialog.class, d -> find(d, JTextArea.class, a -> true) != null);
      onEdt(() -> {
         find(dialog, JTextArea.class, a -> true).setText("remember");
         // Setting the option pane's value to OK closes the dialog as if OK had been pressed; the
         // wait below confirms that it closed.
         find(dialog, JOptionPane.class, p -> true).setValue(JOptionPane.OK_OPTION);
      });
      waitFor(() -> !dialog.isShowing(), "note editor closed");
      assertTrue(f.modified());
      // Item 1 of the popup is a submenu, and its fourth entry is the colour checked after
      // reloading.
      JMenuItem colour = (JMenuItem) ((javax.swing.JMenu) notePopup(f).getComponent(1)).getMenuComponent(3);
      onEdt(() -> colour.doClick(0));
      onEdt(() -> {
         // Three characters are inserted before the note at offset 6, so it is expected at 9 once
         // saved.
         f.pane.getDocument().insertString(0, ">> ", null);
         return null;
      });
      f.save();

      // A new log-on shows the object in a fresh fixture, so the checks read the notes as they
      // were saved.
      EditorFixture again = EditorFixture.show(logOn("designer", "designer"), f.id);
      StickyNote[] saved = notes(again);
      assertEquals(1, saved.length);
      assertEquals("remember", saved[0].getText());
      assertEquals(9, saved[0].getPosition());
      assertEquals(new Color(255, 100, 90), saved[0].getColor());

      JMenuItem delete = (JMenuItem) notePopup(again).getComponent(0);
      onEdt(() -> delete.doClick(0));
      again.save();
      // After the deletion is saved and the object reloaded, getAll returns null because no notes
      // are left.
      assertNull(notes(EditorFixture.show(logOn("designer", "designer"), f.id)));
   }
}
