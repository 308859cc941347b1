// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Insert and overwrite mode, switched with the Insert key. In overwrite mode typed text replaces
 * the characters after the caret (never the line end).
 */
public class TextInsertionModeSwitch {
    private final ArrayList<JLabel> labels = new ArrayList<>();
    private boolean overwrite;

    public TextInsertionModeSwitch() {
    }

    public void install(JTextComponent c) {
        c.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "toggle-insertion-mode");
        c.getActionMap().put("toggle-insertion-mode", new AbstractAction("toggle-insertion-mode") {
            public void actionPerformed(ActionEvent e) {
                overwrite = !overwrite;
                for (JLabel l : labels) {
                    l.setText(text());
                }
            }
        });
    }

    /** Called before c.replaceSelection(text): in overwrite mode, selects the characters to be typed over. */
    public void prepareReplaceSelection(JTextComponent c, String text) {
        if (!overwrite || text == null || text.length() == 0 || text.indexOf('\n') >= 0 || c.getSelectionStart() != c.getSelectionEnd()) {
            return;
        }
        int pos = c.getCaretPosition();
        Element root = c.getDocument().getDefaultRootElement();
        int lineEnd = root.getElement(root.getElementIndex(pos)).getEndOffset() - 1;
        int n = Math.min(text.length(), lineEnd - pos);
        if (n > 0) {
            c.moveCaretPosition(pos + n);
        }
    }

    /** A label showing "INS" or "OVR". */
    public JLabel createLabelComponent() {
        JLabel l = new JLabel(text(), SwingConstants.CENTER);
        labels.add(l);
        return l;
    }

    private String text() {
        return overwrite ? "OVR" : "INS";
    }
}
