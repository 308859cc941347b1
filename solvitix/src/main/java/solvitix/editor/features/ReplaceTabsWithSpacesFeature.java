/*
 * Makes the Tab key insert spaces up to the next tab stop instead of a tab character while the
 * "replace-tabs-with-spaces" preference is on. One TabHandler is both the "tab" action in the
 * component's action map and the listener for that preference and "tab-size". Turning the feature
 * on binds plain Tab to "tab" in the input map, and turning it off removes the binding. The action
 * finds the caret's visual column by expanding earlier tabs on its line, then inserts the missing
 * spaces from a cached table.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.util.Disposal;

import torn.editor.common.SegmentCache;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

///////////////////////////////////////////////////////////////////////////////

public class ReplaceTabsWithSpacesFeature {

  public static void install(final JTextComponent textComponent,
                             final Preferences preferencesNode,
                             Disposables disposables) {
    class TabHandler extends AbstractAction implements PreferenceChangeListener {

      ////  AbstractAction interface  ////////////////////////////////////////////

      public void actionPerformed(ActionEvent e) {
        // A caret position of -1 means there is no place to insert, so nothing happens.
        int position = textComponent.getCaretPosition();
        if (position == -1) {
          return;
        }
        // The segment is borrowed from a shared cache and given back in the finally block on every
        // path.
        Segment segment = SegmentCache.getSegment();
        try {
          Document document = textComponent.getDocument();
          Element root = document.getDefaultRootElement();
          // Finds the line element holding the caret and reads that whole line's text into the
          // segment.
          Element currentLineElement = root.getElement(root.getElementIndex(position));
          int currentLineStartOffset = currentLineElement.getStartOffset();
          document.getText(currentLineStartOffset,
              currentLineElement.getEndOffset() - currentLineStartOffset,
              segment);
          int columns = 0;
          int indexOffset = position - currentLineStartOffset;
          // Counts columns from line start to caret: a tab jumps to the next multiple of tabSize
          // and any other character adds one. With tabSize 4, "ab\tc" reaches 2, then 4, then 5.
          for (int i = 0; i < indexOffset; ++i) {
            if (segment.array[segment.offset + i] == '\t') {
              columns -= columns % tabSize;
              columns += tabSize;
            }
            else {
              columns += 1;
            }
          }
          // Adds spaces up to the next stop, e.g. column 5 with tabSize 4 gets 3 spaces; a caret
          // already on a stop gets a full tabSize of spaces.
          document.insertString(position, spaces(tabSize - columns % tabSize), null);
        }
        catch (BadLocationException e2) {
          // Offsets come from the document's own line element, so a bad location is not expected
          // here.
          throw new InternalError();
        }
        finally {
          SegmentCache.releaseSegment(segment);
        }
      }

      ////  PreferenceChangeListener interface  //////////////////////////////////

      public void preferenceChange(PreferenceChangeEvent e) {
        // A null event, as sent from install, loads both values, with tab size first; other
        // preference keys are ignored.
        if (e == null) {
          updateTabSize();
          updateEnabled();
        }
        else if ("replace-tabs-with-spaces".equals(e.getKey()))
          updateEnabled();
        else if ("tab-size".equals(e.getKey()))
          updateTabSize();
      }

      ////  fields ///////////////////////////////////////////////////////////////

      final KeyStroke TAB = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);

      /**
       * Whether the Tab binding is currently installed; starts false, so an off preference needs
       * no change at startup.
       */
      boolean enabled;

      int tabSize;

      ////  general methods  /////////////////////////////////////////////////////

      void updateEnabled() {
        // Changes the input map only when the value differs, so repeated notifications do not
        // re-add or remove the binding.
        boolean newEnabled = preferencesNode.getBoolean("replace-tabs-with-spaces", false);
        if (enabled != newEnabled) {
          enabled = newEnabled;
          InputMap inputMap = textComponent.getInputMap();
          if (enabled)
            inputMap.put(TAB, "tab");
          else
            inputMap.remove(TAB);
        }
      }

      void updateTabSize() {
        // Tab size defaults to 4 when the node has no value.
        tabSize = preferencesNode.getInt("tab-size", 4);
      }
    }

    TabHandler tabHandler = new TabHandler();
    tabHandler.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener(tabHandler);
    if (disposables != null) {
      disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, tabHandler));
    }
    // The action stays in the action map at all times; whether Tab reaches it depends only on the
    // input-map binding.
    textComponent.getActionMap().put("tab", tabHandler);
  }

  ////////////////////////////////////////////////////////////////////////////////

  private static final String[] spaceStrings = new String[81];

  /**
   * Returns a string of the given number of spaces, at most 80.
   *
   * @param  count  The number of spaces
   * @return        The spaces string
   */
  private static String spaces(int count) {
    // Callers pass tabSize minus a remainder, which is positive whenever tabSize is positive.
    assert (count > 0);
    // Counts above 80 are capped, so at most 80 spaces are returned.
    final int max = Math.min(count, 80);
    // The table is indexed by length, and each length is built once and reused on later calls.
    String spaces = spaceStrings[max];
    if (spaces == null) {
      StringBuffer buffer = new StringBuffer(max);
      for (int i = max; --i >= 0;) {
        buffer.append(' ');
      }
      spaces = buffer.toString();
      spaceStrings[max] = spaces;
    }
    return spaces;
  }
}
