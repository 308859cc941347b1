// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.search;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/** A FindTextPane that also replaces: the selected match, or all matches. */
public class SearchAndReplacePane extends FindTextPane {
    final JTextField replaceField = new JTextField(24);

    public SearchAndReplacePane(JTextComponent target) {
        super(target);
        addRow("Replace with:", replaceField);
        addButton("Replace", 1).addActionListener(e -> replace());
        addButton("Replace all", 2).addActionListener(e -> replaceAll());
    }

    /** Replaces the selection if it is a match, then finds the next one. */
    void replace() {
        Pattern p = compile();
        if (p == null || !target.isEditable()) {
            return;
        }
        String selected = target.getSelectedText();
        Matcher m = selected == null ? null : p.matcher(selected);
        if (m != null && m.matches()) {
            int start = target.getSelectionStart();
            StringBuffer replacement = new StringBuffer();
            m.appendReplacement(replacement, replacement());
            try {
                ((AbstractDocument) target.getDocument()).replace(start, selected.length(), replacement.toString(), null);
                target.select(start + replacement.length(), start + replacement.length());
            } catch (BadLocationException e) {
                return;
            }
        }
        find();
    }

    /** Replaces all matches in one edit of the text from the first to the last match. */
    void replaceAll() {
        Pattern p = compile();
        if (p == null || !target.isEditable()) {
            return;
        }
        Document doc = target.getDocument();
        int count = 0;
        try {
            String text = doc.getText(0, doc.getLength());
            Matcher m = p.matcher(text);
            StringBuffer result = new StringBuffer();
            int first = -1;
            int last = 0;
            while (m.find()) {
                if (first < 0) {
                    first = m.start();
                }
                m.appendReplacement(result, replacement());
                last = m.end();
                count++;
            }
            if (count > 0) {
                ((AbstractDocument) doc).replace(first, last - first, result.substring(first), null);
            }
        } catch (BadLocationException e) {
            return;
        }
        status.setText(count + " replaced");
    }

    private String replacement() {
        return regex.isSelected() ? replaceField.getText() : Matcher.quoteReplacement(replaceField.getText());
    }
}
