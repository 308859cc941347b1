// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

/**
 * Splits one line into tokens. The state passed in is the end state of the previous line (0 for
 * the first line); the document passes each line with its trailing '\n'.
 */
public interface Tokenizer {
    TokenSet tokenizeLine(int state, char[] text, int offset, int count);

    String getStyleName(int tokenType);

    int getMaxTokenType();
}
