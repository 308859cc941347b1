// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

import java.util.Arrays;

/**
 * Base of line tokenizers: subclasses fill styleNames, add tokens while scanning and return
 * getTokens(), which hands the collected tokens over and starts a new set. By default the state
 * a line ends in is the type of its last token.
 */
public abstract class AbstractTokenizer implements Tokenizer {
    protected String[] styleNames;
    private int[] tokenLengths = new int[32];
    private int[] tokenTypes = new int[32];
    private int tokenCount;

    protected AbstractTokenizer(int tokenTypeCount) {
        styleNames = new String[tokenTypeCount];
    }

    protected void addToken(int length, int tokenType) {
        if (tokenCount == tokenLengths.length) {
            tokenLengths = Arrays.copyOf(tokenLengths, tokenCount * 2);
            tokenTypes = Arrays.copyOf(tokenTypes, tokenCount * 2);
        }
        tokenLengths[tokenCount] = length;
        tokenTypes[tokenCount] = tokenType;
        tokenCount++;
    }

    protected TokenSet getTokens() {
        return getTokens(tokenCount == 0 ? -1 : tokenTypes[tokenCount - 1]);
    }

    /** Like getTokens(), with an explicit end state. */
    protected TokenSet getTokens(int endState) {
        TokenSet set = new TokenSet(Arrays.copyOf(tokenLengths, tokenCount), Arrays.copyOf(tokenTypes, tokenCount), tokenCount, endState);
        tokenCount = 0;
        return set;
    }

    public String getStyleName(int tokenType) {
        return styleNames[tokenType];
    }

    public int getMaxTokenType() {
        return styleNames.length - 1;
    }

    public abstract TokenSet tokenizeLine(int state, char[] text, int offset, int count);
}
