/*
 * Keeps caret and selection per content when a text component switches between contents, which it
 * signals through its "content" client property. On each change, the handler saves the state of
 * the outgoing content under the ID it last saw, then, once pending events have run, reads the new
 * ID and either restores that content's saved state or moves caret and selection to the start.
 * States are kept in a WeakHashMap keyed by content ID.
 */
package solvitix.editor.features;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

///////////////////////////////////////////////////////////////////////////////

public class MultipleContentSupportFeature {

  public static void install(final JTextComponent textComponent) {
    class DocumentChangeHandler implements PropertyChangeListener, Runnable {

      ////  fields  //////////////////////////////////////////////////////////

      final WeakHashMap stateCache = new WeakHashMap();

      /**
       * Content ID shown at the last run; null before the first switch, so nothing is saved on
       * that first change.
       */
      Object contentID;

      ////  PropertyChangeListener interface  ///////////////////////////////////////

      public void propertyChange(PropertyChangeEvent e) {
        // save state
        if (contentID != null) {
          // At this point contentID is still the previous ID, since run has not yet executed for
          // the new content.
          stateCache.put(contentID, new EditorState(textComponent));
        }

        // restore state
        SwingUtilities.invokeLater(this);
      }

      ////  Runnable interface  //////////////////////////////////////////////////

      public void run() {
        // Runs later on the event thread, after the component has finished its switch; a null
        // content ID leaves caret and selection as they are.
        contentID = textComponent.getClientProperty("content");
        if (contentID != null) {
          EditorState state = (EditorState) stateCache.get(contentID);
          if (state != null) {
            state.reset(textComponent);
          }
          else {
            EditorState.clearState(textComponent);
          }
        }
      }
    }
    textComponent.addPropertyChangeListener("content", new DocumentChangeHandler());
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * State of an editor.
   */
  static final class EditorState {

    ////  constructors  ////////////////////////////////////////////////////////

    /**
     * Captures the current state of the given editor.
     */
    EditorState(JTextComponent textComponent) {
      // Captures offsets only; they are kept as plain numbers and do not follow later edits.
      caretPosition = textComponent.getCaretPosition();
      selectionStart = textComponent.getSelectionStart();
      selectionEnd = textComponent.getSelectionEnd();
    }

    EditorState(int caretPosition, int selectionStart, int selectionEnd) {
      this.caretPosition = caretPosition;
      this.selectionStart = selectionStart;
      this.selectionEnd = selectionEnd;
    }

    ////  fields  //////////////////////////////////////////////////////////////

    final int caretPosition;

    final int selectionStart;

    final int selectionEnd;

    ////  client interface  ////////////////////////////////////////////////////

    /**
     * Resets state of the editor.
     */
    public void reset(JTextComponent textComponent) {
      // The caret is clamped to the document length, e.g. a saved position of 500 in a
      // 300-character document becomes 300.
      textComponent.setCaretPosition(Math.min(caretPosition, textComponent.getDocument().getLength()));
      textComponent.select(selectionStart, selectionEnd);
      // When a selection is restored, its highlight is made visible even if the caret would not
      // otherwise show it.
      if (selectionEnd > selectionStart) {
        textComponent.getCaret().setSelectionVisible(true);
      }
      try {
        // Scrolls the saved caret offset into view; if that offset does not map to a location, the
        // exception is swallowed and no scrolling happens.
        final Rectangle clip = textComponent.modelToView(caretPosition);
        if (clip != null) {
          textComponent.scrollRectToVisible(clip);
        }
      }
      catch (BadLocationException ignored) {
      }
    }

    /**
     * Resets the editor to not have any state.
     *
     * @param  textComponent  The editor to reset
     */
    static void clearState(JTextComponent textComponent) {
      // Used for a content with no saved state, so it opens at the start rather than at the
      // previous content's offsets.
      textComponent.setCaretPosition(0);
      textComponent.select(0, 0);
    }
  }
}
