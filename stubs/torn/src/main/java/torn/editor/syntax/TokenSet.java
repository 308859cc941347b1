// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

/** The tokens of one line (lengths and types, in order) and the state the line ends in. */
public final class TokenSet {
    private final int[] lengths;
    private final int[] types;
    private final int count;
    private final int endState;

    /** endState -1 means "unchanged": the next line starts in the state this line started in. */
    public TokenSet(int[] lengths, int[] types, int count, int endState) {
        this.lengths = lengths;
        this.types = types;
        this.count = count;
        this.endState = endState;
    }

    public int getTokenCount() {
        return count;
    }

    public int getTokenLength(int i) {
        return lengths[i];
    }

    public int getTokenType(int i) {
        return types[i];
    }

    public int getEndState() {
        return endState;
    }
}
