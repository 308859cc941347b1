// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

import javax.swing.text.Segment;

/** One token of a SyntaxDocument: its style name (the tokenizer's own string), place and text. */
public interface TokenInfo {
    String getTokenStyle();

    String getTokenText();

    /** Fills s with the token's text and returns it. */
    Segment getTokenText(Segment s);

    int getTokenStartOffset();

    int getTokenLength();
}
