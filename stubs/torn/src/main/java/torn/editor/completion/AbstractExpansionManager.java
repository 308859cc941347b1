// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.completion;

import javax.swing.Icon;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** Says where a completion starts, what can complete the prefix there and how to show it. */
public abstract class AbstractExpansionManager {
    protected AbstractExpansionManager() {
    }

    /** The start of the text to complete before position, or -1 for none. */
    protected abstract int getExpantionStart(Document document, int position);

    protected abstract String[] getPossibleExpansions(String prefix);

    protected abstract ExpansionOpportunity createExpansionOpportunity(Document document, int startOffset, int endOffset, String possibility, String textDescription);

    /** Replaces [startOffset, endOffset) with the expansion text. */
    public static class DefaultExpansionOpportunity implements ExpansionOpportunity {
        private final Document document;
        private final int startOffset;
        private final int endOffset;
        private final String expansionText;
        private final String description;
        private final Icon icon;

        public DefaultExpansionOpportunity(Document document, int startOffset, int endOffset, String expansionText, String description, Icon icon) {
            this.document = document;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            this.expansionText = expansionText;
            this.description = description;
            this.icon = icon;
        }

        public String getDescription() {
            return description != null ? description : expansionText;
        }

        public Icon getIcon() {
            return icon;
        }

        public void expand() throws BadLocationException {
            ((AbstractDocument) document).replace(startOffset, endOffset - startOffset, expansionText, null);
        }
    }
}
