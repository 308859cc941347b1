// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.indent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** Tells how to indent a new line broken at an offset. */
public interface IndentEngine {
    /** The white space that starts the new line when a line break is inserted at offset. */
    String getIndentation(Document document, int offset) throws BadLocationException;
}
