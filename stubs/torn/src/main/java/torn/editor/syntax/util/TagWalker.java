// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax.util;

import torn.editor.syntax.SyntaxDocument;

/** A position among the tags of a document; see TagParser. */
public class TagWalker {
    final SyntaxDocument document;
    private final TagInfo current;

    TagWalker(SyntaxDocument document, TagInfo current) {
        this.document = document;
        this.current = current;
    }

    /** The tag the walker is on, or null. */
    public TagInfo current() {
        return current;
    }
}
