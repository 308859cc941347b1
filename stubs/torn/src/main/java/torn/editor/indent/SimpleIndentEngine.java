// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.indent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

/** A new line starts with the leading white space of the line it was broken from. */
public class SimpleIndentEngine implements IndentEngine {
    public SimpleIndentEngine() {
    }

    public String getIndentation(Document document, int offset) throws BadLocationException {
        Element line = document.getDefaultRootElement().getElement(document.getDefaultRootElement().getElementIndex(offset));
        String text = document.getText(line.getStartOffset(), offset - line.getStartOffset());
        int i = 0;
        while (i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) {
            i++;
        }
        return text.substring(0, i);
    }
}
