package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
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

/**
 * Tato feature implementuje smart home key - novy zpusob chovani klavesy Home
 * oproti chovani beznemu. Pri zmacknuti klavesy v editoru je caret pohnut
 * na prvni znak slova na aktualnim radku, tedy na prvni neprazdny znak na
 * radku. Pokud je smart home key znovu zmacknuta, je caret pohnut na zacatek
 * radku.
 * <p>
 * Implementace feature je zalozena na preferencni hodnote "smart-home-key-enabled",
 * takze je mozno oba zpusoby chovani prepinat za behu.
 */
public class SmartHomeKeyFeature {

  /**
   * Binds plain Home (no modifiers) to the handler; Shift+Home and other bindings stay as they
   * were.
   */
  public static void install(JTextComponent textComponent, Preferences preferencesNode, Disposables disposables) {
    HomeKeyHandler handler = new HomeKeyHandler(textComponent, preferencesNode);
    // Reads the current preference once before listening, because the listener only reacts to
    // later changes. A null event is fine since the event is not used.
    handler.preferenceChange(null);                                             // nastav prvni hodnotu spravne
    preferencesNode.addPreferenceChangeListener("smart-home-key-enabled", handler);
    // With null disposables the listener is never removed and stays attached to the preferences
    // node.
    if (disposables != null)
      disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "smart-home-key-enabled", handler));

    textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "home");
    textComponent.getActionMap().put("home", handler);
  }

  // --- Pomocna metoda a handler udalosti ---

  /**
   * Handler provadejici funkcnost smart home key. Handler je soucasne
   * zaregistrovan k posluchani zmeny hodnoty preference "smart-home-key-enabled".
   */
  private static class HomeKeyHandler extends AbstractAction implements PreferenceChangeListener {

    private final JTextComponent textComponent;
    private final Preferences preferencesNode;
    /**
     * Defaults to true when the preference is missing.
     */
    boolean enabled;

    HomeKeyHandler(JTextComponent textComponent, Preferences preferencesNode) {
      this.textComponent = textComponent;
      this.preferencesNode = preferencesNode;
    }

    /**
     * Pri zmene feature nastavi priznak, zda je aktivovana ci nikoli.
     */
    public void preferenceChange(PreferenceChangeEvent evt) {
      enabled = preferencesNode.getBoolean("smart-home-key-enabled", true);
    }

    /**
     * Pokud je smart home key vypnuta, provede jen puvodni chovani a nastavi
     * caret na zacatek radku. Pokud je smart home key zapnuta, zjisti, jestli
     * je caret prave na prvnim znaku slova; pokud ano, je caret premisten na
     * zacatek radku, jinak na prvni znak slova.
     */
    public void actionPerformed(ActionEvent evt) {
      int caretPosition = textComponent.getCaretPosition();
      // -1 means no caret position, so the key does nothing.
      if (caretPosition == -1)
        return;

      Document document = textComponent.getDocument();
      Element rootElement = document.getDefaultRootElement();
      // The line element that contains the caret.
      Element element = rootElement.getElement(rootElement.getElementIndex(caretPosition));

      if (!enabled) {
        textComponent.setCaretPosition(element.getStartOffset());               // jen puvodni chovani

      } else {
        // je to smart home key
        int newCaretPosition = -1;
        Segment segment = SegmentCache.getSegment();
        try {
          int startOffset = element.getStartOffset();
          int endOffset = element.getEndOffset();
          // The line's end offset includes its newline, which is why getFirstWordChar treats '\n'
          // as blank.
          document.getText(startOffset, endOffset - startOffset, segment);
          int firstWordChar = getFirstWordChar(segment);
          // Jumps to the first non-blank character unless the caret is already there. Example:
          // line at offset 100 with 4 leading spaces: caret at 102 moves to 104, caret at 104
          // moves to 100. A blank line (-1) or text starting at column 0 always goes to the line
          // start.
          if (firstWordChar > 0 && caretPosition != (startOffset + firstWordChar))
            newCaretPosition = startOffset + firstWordChar;
          else
            newCaretPosition = startOffset;

        } catch (BadLocationException e) {
          // The caret is left unchanged when the text cannot be read.
          return;

        } finally {
          // Returns the pooled segment even on the early return from the catch.
          SegmentCache.releaseSegment(segment);
        }
        textComponent.setCaretPosition(newCaretPosition);
      }
    }

    /**
     * Metoda vrati index prvniho "ne bileho" znaku (ne mezery, tabulatoru a
     * nove radky), popr. -1, pokud zadny neni.
     */
    int getFirstWordChar(Segment segment) {
      char[] array = segment.array;
      int position = segment.offset;
      final int end = segment.offset + segment.count;
      while (position < end) {
        switch (array[position]) {
          case ' ':
          case '\t':
          case '\n':
            position++;
            break;
          default:
            return (position - segment.offset);
        }
      }
      // Also returned for an empty segment.
      return -1;
    }

  }

}
