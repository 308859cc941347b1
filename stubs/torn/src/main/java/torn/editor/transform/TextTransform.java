// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.transform;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.common.Fragment;

/** Rewrites a range of a document. */
public interface TextTransform {
    /** Replaces the text of fragment and returns the range of the new text (null if nothing changed). */
    Fragment transformText(Document document, Fragment fragment) throws BadLocationException;
}
