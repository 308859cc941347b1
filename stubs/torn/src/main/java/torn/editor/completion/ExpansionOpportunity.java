// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.completion;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;

/** One proposal of code completion. */
public interface ExpansionOpportunity {
    String getDescription();

    Icon getIcon();

    /** Puts the proposal into the document. */
    void expand() throws BadLocationException;
}
