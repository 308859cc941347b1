// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.autotext;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Inserts generated text after the user types a character. The generator is asked first at the
 * caret (the text goes in after the caret, which stays, e.g. "&lt;b&gt;|&lt;/b&gt;"); if that
 * gives nothing and the character typed ends a word, it is asked at the offset of that character
 * (the text goes in before it, e.g. "end" + ";" gives "end loop;").
 */
public class AutoText {
    private final AutoTextGenerator generator;
    private JTextComponent component;

    private final KeyAdapter keyHandler = new KeyAdapter() {
        public void keyTyped(KeyEvent e) {
            final char ch = e.getKeyChar();
            final JTextComponent c = (JTextComponent) e.getSource();
            if (ch < ' ' || ch == KeyEvent.CHAR_UNDEFINED || ch == 127 || e.isControlDown() || e.isAltDown() || !c.isEditable()) {
                return;
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    complete(c, ch);
                }
            });
        }
    };

    public AutoText(AutoTextGenerator generator) {
        this.generator = generator;
    }

    public void install(JTextComponent c) {
        component = c;
        c.addKeyListener(keyHandler);
    }

    public void uninstall(JTextComponent c) {
        c.removeKeyListener(keyHandler);
        component = null;
    }

    /** The component it is installed on, or null. */
    public JTextComponent getTextComponent() {
        return component;
    }

    private void complete(JTextComponent c, char typed) {
        Document doc = c.getDocument();
        int caret = c.getCaretPosition();
        if (component != c || caret < 1 || c.getSelectionStart() != c.getSelectionEnd()) {
            return;
        }
        try {
            if (doc.getText(caret - 1, 1).charAt(0) != typed) {
                return;
            }
            String text = generator.getAutoText(doc, caret);
            if (text != null) {
                doc.insertString(caret, text, null);
                c.setCaretPosition(caret);
            } else if (!Character.isLetterOrDigit(typed) && typed != '_'
                    && (text = generator.getAutoText(doc, caret - 1)) != null) {
                doc.insertString(caret - 1, text, null);
            }
        } catch (BadLocationException e) {
            // the text changed meanwhile
        }
    }
}
