// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.search;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/** The find, search-and-replace and go-to-line dialogs of a text component. */
public final class Search {
    private Search() {
    }

    /** A dialog whose content pane is a FindTextPane searching target. */
    public static JDialog createFindTextDialog(Frame owner, String title, JTextComponent target, boolean modal) {
        return dialog(owner, title, modal, new FindTextPane(target));
    }

    /** A dialog whose content pane is a SearchAndReplacePane working on target. */
    public static JDialog createSearchAndReplaceDialog(Frame owner, String title, JTextComponent target, boolean modal) {
        return dialog(owner, title, modal, new SearchAndReplacePane(target));
    }

    /** A dialog asking for a line number (from 1) and moving the caret of target to that line. */
    public static JDialog createGoToLineDialog(Frame owner, String title, final JTextComponent target) {
        final JTextField field = new JTextField(8);
        final JLabel message = new JLabel("Line:");
        JPanel pane = new JPanel(new BorderLayout(6, 6));
        pane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        final JDialog dialog = dialog(owner, title, true, pane);
        AbstractAction go = new AbstractAction("OK") {
            public void actionPerformed(ActionEvent e) {
                Element root = target.getDocument().getDefaultRootElement();
                int line;
                try {
                    line = Integer.parseInt(field.getText().trim());
                } catch (NumberFormatException x) {
                    message.setText("Line (1-" + root.getElementCount() + "):");
                    return;
                }
                line = Math.max(1, Math.min(line, root.getElementCount()));
                target.setCaretPosition(root.getElement(line - 1).getStartOffset());
                target.requestFocus();
                dialog.setVisible(false);
            }
        };
        field.addActionListener(go);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(new JButton(go));
        pane.add(message, BorderLayout.WEST);
        pane.add(field, BorderLayout.CENTER);
        pane.add(buttons, BorderLayout.SOUTH);
        pane.addAncestorListener(new Shown() {
            public void ancestorAdded(AncestorEvent e) {
                Element root = target.getDocument().getDefaultRootElement();
                field.setText(String.valueOf(root.getElementIndex(target.getCaretPosition()) + 1));
                field.selectAll();
                field.requestFocusInWindow();
            }
        });
        return dialog;
    }

    /** Whenever the pane is shown, its search text becomes the selected text of target (if any, on one line). */
    public static void installUseSelectedTextFeature(final FindTextPane pane, final JTextComponent target) {
        pane.addAncestorListener(new Shown() {
            public void ancestorAdded(AncestorEvent e) {
                String selected = target.getSelectedText();
                if (selected != null && selected.length() > 0 && selected.indexOf('\n') < 0) {
                    pane.findField.setText(selected);
                }
                pane.findField.selectAll();
                pane.findField.requestFocusInWindow();
            }
        });
    }

    private static JDialog dialog(Frame owner, String title, boolean modal, JComponent content) {
        final JDialog dialog = new JDialog(owner, title, modal);
        dialog.setContentPane(content);
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        content.getActionMap().put("close", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
        });
        return dialog;
    }

    private abstract static class Shown implements AncestorListener {
        public void ancestorRemoved(AncestorEvent e) {
        }

        public void ancestorMoved(AncestorEvent e) {
        }
    }
}
