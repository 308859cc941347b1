// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.autotext;

import javax.swing.text.Document;

/** Proposes text to insert at an offset, or null. */
public interface AutoTextGenerator {
    String getAutoText(Document document, int offset);
}
