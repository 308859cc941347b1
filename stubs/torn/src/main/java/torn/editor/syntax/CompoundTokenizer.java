// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

import java.util.Arrays;
import java.util.IdentityHashMap;

/**
 * A main tokenizer whose tokens of some types are tokenized again by sub-tokenizers. The token
 * type of a result is mainType * (maxSubTokenType + 1) + subType (subType 0 for tokens kept as
 * they are). The state a line ends in is (subState << shift) | mainState, where subState belongs
 * to the sub-tokenizer of the main state (shift is 16).
 */
public class CompoundTokenizer implements Tokenizer {
    private final Tokenizer mainTokenizer;
    private final int subTypes;
    private final Tokenizer defaultSubTokenizer;
    private final int shift;

    public CompoundTokenizer(Tokenizer mainTokenizer, int maxSubTokenType, Tokenizer subTokenizer) {
        this(mainTokenizer, maxSubTokenType, subTokenizer, 16);
    }

    CompoundTokenizer(Tokenizer mainTokenizer, int maxSubTokenType, Tokenizer subTokenizer, int shift) {
        this.mainTokenizer = mainTokenizer;
        this.subTypes = maxSubTokenType + 1;
        this.defaultSubTokenizer = subTokenizer;
        this.shift = shift;
    }

    /** The tokenizer that re-tokenizes main tokens of the given type, or null to keep them. */
    protected Tokenizer getSubTokenizerForTokenType(int mainTokenType) {
        return mainTokenType == 0 ? defaultSubTokenizer : null;
    }

    public TokenSet tokenizeLine(int state, char[] text, int offset, int count) {
        int mainState = state & ((1 << shift) - 1);
        TokenSet main = mainTokenizer.tokenizeLine(mainState, text, offset, count);
        int mainEnd = main.getEndState() < 0 ? mainState : main.getEndState();
        IdentityHashMap<Tokenizer, Integer> subStates = new IdentityHashMap<>();
        Tokenizer carried = getSubTokenizerForTokenType(mainState);
        if (carried != null) {
            subStates.put(carried, state >>> shift);
        }
        int[] lengths = new int[main.getTokenCount() + 8];
        int[] types = new int[lengths.length];
        int n = 0;
        int pos = offset;
        for (int i = 0; i < main.getTokenCount(); i++) {
            int len = main.getTokenLength(i);
            int type = main.getTokenType(i);
            Tokenizer sub = getSubTokenizerForTokenType(type);
            if (sub == null) {
                if (n == lengths.length) {
                    lengths = Arrays.copyOf(lengths, n * 2);
                    types = Arrays.copyOf(types, n * 2);
                }
                lengths[n] = len;
                types[n++] = type * subTypes;
            } else {
                int subState = subStates.getOrDefault(sub, 0);
                TokenSet subTokens = sub.tokenizeLine(subState, text, pos, len);
                subStates.put(sub, subTokens.getEndState() < 0 ? subState : subTokens.getEndState());
                if (n + subTokens.getTokenCount() > lengths.length) {
                    lengths = Arrays.copyOf(lengths, (n + subTokens.getTokenCount()) * 2);
                    types = Arrays.copyOf(types, lengths.length);
                }
                for (int j = 0; j < subTokens.getTokenCount(); j++) {
                    lengths[n] = subTokens.getTokenLength(j);
                    types[n++] = type * subTypes + subTokens.getTokenType(j);
                }
            }
            pos += len;
        }
        Tokenizer endSub = getSubTokenizerForTokenType(mainEnd);
        int subEnd = endSub == null ? 0 : subStates.getOrDefault(endSub, 0);
        return new TokenSet(lengths, types, n, (subEnd << shift) | mainEnd);
    }

    public String getStyleName(int tokenType) {
        int mainType = tokenType / subTypes;
        Tokenizer sub = getSubTokenizerForTokenType(mainType);
        return sub != null ? sub.getStyleName(tokenType % subTypes) : mainTokenizer.getStyleName(mainType);
    }

    public int getMaxTokenType() {
        return (mainTokenizer.getMaxTokenType() + 1) * subTypes - 1;
    }
}
