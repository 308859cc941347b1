// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

import java.util.ArrayList;

/**
 * A tokenizer configured from a description (see GenericTokenizerFactory): comments, strings,
 * numbers, operators and keyword groups, each with a style. Token types are the indexes of the
 * distinct style names (0 = the default style).
 */
public class GenericTokenizer extends AbstractTokenizer {
    static final class Delimited {
        String start, end;
        int type;
        boolean doubledEscape, backslashEscape, multiline;
    }

    static final class Words {
        Keywords words;
        int type;
    }

    final ArrayList<String> lineComments = new ArrayList<>();
    final ArrayList<Integer> lineCommentTypes = new ArrayList<>();
    final ArrayList<Delimited> delimited = new ArrayList<>();
    final ArrayList<String> operators = new ArrayList<>();
    final ArrayList<Words> keywords = new ArrayList<>();
    int operatorType;
    int numberType = -1;

    GenericTokenizer(String[] styles) {
        super(styles.length);
        System.arraycopy(styles, 0, styleNames, 0, styles.length);
    }

    /** State 0 is plain text; state k > 0 is inside the (k-1)th comment or string. */
    public synchronized TokenSet tokenizeLine(int state, char[] t, int offset, int count) {
        int end = offset + count;
        int i = offset;
        while (i < end) {
            int start = i;
            if (state > 0) {
                Delimited d = delimited.get(state - 1);
                i = close(d, t, i, end);
                if (i >= 0) {
                    state = 0;
                } else {
                    i = end;
                }
                addToken(i - start, d.type);
                continue;
            }
            char c = t[i];
            String match;
            if (Character.isWhitespace(c)) {
                while (i < end && Character.isWhitespace(t[i])) {
                    i++;
                }
                addToken(i - start, 0);
            } else if ((match = longest(lineComments, t, i, end)) != null) {
                addToken(end - start, lineCommentTypes.get(lineComments.indexOf(match)));
                i = end;
            } else if ((state = opening(t, i, end)) > 0) {
                Delimited d = delimited.get(state - 1);
                i = close(d, t, i + d.start.length(), end);
                if (i >= 0) {
                    state = 0;
                } else {
                    i = end;
                    if (!d.multiline) {
                        state = 0;
                    }
                }
                addToken(i - start, d.type);
            } else if (numberType >= 0 && (Character.isDigit(c) || (c == '.' && i + 1 < end && Character.isDigit(t[i + 1])))) {
                while (i < end && (Character.isLetterOrDigit(t[i]) || t[i] == '.')) {
                    i++;
                }
                addToken(i - start, numberType);
            } else if (Character.isLetter(c) || c == '_') {
                while (i < end && (Character.isLetterOrDigit(t[i]) || t[i] == '_' || t[i] == '$' || t[i] == '#')) {
                    i++;
                }
                int type = 0;
                for (Words w : keywords) {
                    if (w.words.isKeyword(t, start, i - start)) {
                        type = w.type;
                        break;
                    }
                }
                addToken(i - start, type);
            } else if ((match = longest(operators, t, i, end)) != null) {
                i += match.length();
                addToken(i - start, operatorType);
            } else {
                addToken(1, 0);
                i++;
            }
        }
        return getTokens(state);
    }

    /** 1 + the index of the comment or string opening at i, or 0. */
    private int opening(char[] t, int i, int end) {
        for (int k = 0; k < delimited.size(); k++) {
            if (HTMLTokenizer.startsWith(t, i, end, delimited.get(k).start)) {
                return k + 1;
            }
        }
        return 0;
    }

    /** The offset after the closing delimiter searched from i, or -1. */
    private static int close(Delimited d, char[] t, int i, int end) {
        while (i < end) {
            if (d.backslashEscape && t[i] == '\\') {
                i += 2;
            } else if (HTMLTokenizer.startsWith(t, i, end, d.end)) {
                if (d.doubledEscape && HTMLTokenizer.startsWith(t, i + d.end.length(), end, d.end)) {
                    i += 2 * d.end.length();
                } else {
                    return i + d.end.length();
                }
            } else {
                i++;
            }
        }
        return -1;
    }

    private static String longest(ArrayList<String> candidates, char[] t, int i, int end) {
        String best = null;
        for (String s : candidates) {
            if ((best == null || s.length() > best.length()) && HTMLTokenizer.startsWith(t, i, end, s)) {
                best = s;
            }
        }
        return best;
    }
}
