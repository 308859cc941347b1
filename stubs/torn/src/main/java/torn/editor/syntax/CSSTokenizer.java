// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

/** CSS tokenizer: selectors, property names and values, comments. */
public class CSSTokenizer extends AbstractTokenizer {
    private static final int TEXT = 0, SELECTOR = 1, PROPERTY = 2, VALUE = 3, COMMENT = 4;
    // states: where the text is (SELECTOR, PROPERTY or VALUE, i.e. 1-3), plus IN_COMMENT
    private static final int IN_COMMENT = 4;

    public CSSTokenizer() {
        super(COMMENT + 1);
        String[] names = {"NormalText", "Selector", "PropertyName", "PropertyValue", "Comment"};
        System.arraycopy(names, 0, styleNames, 0, names.length);
    }

    public synchronized TokenSet tokenizeLine(int state, char[] t, int offset, int count) {
        int end = offset + count;
        int where = state & 3;
        if (where == 0) {
            where = SELECTOR;
        }
        boolean comment = (state & IN_COMMENT) != 0;
        int i = offset;
        while (i < end) {
            int start = i;
            char c = t[i];
            if (comment || (c == '/' && i + 1 < end && t[i + 1] == '*')) {
                int close = HTMLTokenizer.find(t, comment ? i : i + 2, end, "*/");
                i = close < 0 ? end : close + 2;
                comment = close < 0;
                addToken(i - start, COMMENT);
            } else if (Character.isWhitespace(c) || c == '{' || c == '}' || c == ':' || c == ';') {
                if (c == '{') {
                    where = PROPERTY;
                } else if (c == '}') {
                    where = SELECTOR;
                } else if (c == ':' && where == PROPERTY) {
                    where = VALUE;
                } else if (c == ';' && where == VALUE) {
                    where = PROPERTY;
                }
                if (c == ':' && where == SELECTOR) { // pseudo class, part of the selector
                    i++;
                    while (i < end && !isBreak(t, i, end) && t[i] != ':') {
                        i++;
                    }
                    addToken(i - start, SELECTOR);
                } else {
                    i++;
                    while (Character.isWhitespace(c) && i < end && Character.isWhitespace(t[i])) {
                        i++;
                    }
                    addToken(i - start, TEXT);
                }
            } else {
                while (i < end && !isBreak(t, i, end) && !(where != SELECTOR && t[i] == ':')) {
                    i++;
                }
                addToken(i - start, where == SELECTOR ? SELECTOR : where == PROPERTY ? PROPERTY : VALUE);
            }
        }
        return getTokens(where | (comment ? IN_COMMENT : 0));
    }

    private static boolean isBreak(char[] t, int i, int end) {
        char c = t[i];
        return Character.isWhitespace(c) || c == '{' || c == '}' || c == ';' || (c == '/' && i + 1 < end && t[i + 1] == '*');
    }
}
