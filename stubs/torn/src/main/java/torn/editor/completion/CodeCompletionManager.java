// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.completion;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/** Ctrl+Space on the component shows the expansions of the text before the caret in a popup. */
public class CodeCompletionManager {
    private final JTextComponent component;
    private final AbstractExpansionManager manager;

    public CodeCompletionManager(JTextComponent c, AbstractExpansionManager m) {
        component = c;
        manager = m;
    }

    /** Binds Ctrl+Space of the component to the completion. */
    public void activate() {
        AbstractAction action = new AbstractAction("code-completion") {
            public void actionPerformed(ActionEvent e) {
                complete();
            }
        };
        component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "code-completion");
        component.getActionMap().put("code-completion", action);
    }

    private void complete() {
        Document doc = component.getDocument();
        int caret = component.getCaretPosition();
        int start = manager.getExpantionStart(doc, caret);
        if (start < 0 || start > caret) {
            return;
        }
        try {
            String prefix = doc.getText(start, caret - start);
            String[] names = manager.getPossibleExpansions(prefix);
            if (names == null || names.length == 0) {
                return;
            }
            JPopupMenu popup = new JPopupMenu();
            for (String name : names) {
                final ExpansionOpportunity o = manager.createExpansionOpportunity(doc, start, caret, name, name);
                JMenuItem item = new JMenuItem(o.getDescription(), o.getIcon());
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            o.expand();
                        } catch (BadLocationException x) {
                            // the text changed meanwhile
                        }
                    }
                });
                popup.add(item);
            }
            Rectangle r = component.modelToView(caret);
            popup.show(component, r.x, r.y + r.height);
        } catch (BadLocationException e) {
            // the text changed meanwhile
        }
    }
}
