// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

/**
 * HTML tokenizer. Tag markers are separate tokens ("<", "</", "<!", "<?", ">", "/>"); the
 * content of a style element is one token of type STYLE_CONTENT, which addCSSSupport hands to a
 * CSS tokenizer; the content of a script element is plain text.
 */
public class HTMLTokenizer extends AbstractTokenizer {
    static final int TEXT = 0, MARKER = 1, NAME = 2, COMMENT = 3, ATTRIBUTE = 4, EQUALS = 5, VALUE = 6,
            ENTITY = 7, CHAR_REF = 8, TAG_TEXT = 9, STYLE_CONTENT = 10, SCRIPT_CONTENT = 11;
    // states besides TEXT, STYLE_CONTENT and SCRIPT_CONTENT; a flag is added inside <style> and <script> tags
    private static final int IN_TAG = 1, IN_COMMENT = 3, IN_DQ = 4, IN_SQ = 5, IN_STYLE_TAG = 16, IN_SCRIPT_TAG = 32;

    public HTMLTokenizer() {
        super(SCRIPT_CONTENT + 1);
        String[] names = {"NormalText", "TagMarker", "TagName", "Comment", "AttributeName", "AttributeEquals",
            "AttributeValue", "Entity", "CharacterReference", "NormalText", "NormalText", "NormalText"};
        System.arraycopy(names, 0, styleNames, 0, names.length);
    }

    /** An HTML tokenizer whose style element contents are tokenized by css. */
    public static Tokenizer addCSSSupport(HTMLTokenizer html, final CSSTokenizer css) {
        return new CompoundTokenizer(html, css.getMaxTokenType(), null, 8) {
            protected Tokenizer getSubTokenizerForTokenType(int mainTokenType) {
                return mainTokenType == STYLE_CONTENT ? css : null;
            }
        };
    }

    public synchronized TokenSet tokenizeLine(int state, char[] t, int offset, int count) {
        int end = offset + count;
        int i = offset;
        int raw = (state & IN_STYLE_TAG) != 0 ? STYLE_CONTENT : (state & IN_SCRIPT_TAG) != 0 ? SCRIPT_CONTENT : TEXT;
        int s = state & 15;
        while (i < end) {
            int start = i;
            if (s == IN_COMMENT) {
                int close = find(t, i, end, "-->");
                i = close < 0 ? end : close + 3;
                addToken(i - start, COMMENT);
                if (close >= 0) {
                    s = TEXT;
                }
            } else if (s == IN_DQ || s == IN_SQ) {
                char q = s == IN_DQ ? '"' : '\'';
                while (i < end && t[i] != q) {
                    i++;
                }
                if (i < end) {
                    i++;
                    s = IN_TAG;
                }
                addToken(i - start, VALUE);
            } else if (s == STYLE_CONTENT || s == SCRIPT_CONTENT) {
                int close = findIgnoreCase(t, i, end, s == STYLE_CONTENT ? "</style" : "</script");
                i = close < 0 ? end : close;
                if (i > start) {
                    addToken(i - start, s);
                }
                if (close >= 0) {
                    s = TEXT;
                }
            } else if (s == IN_TAG) {
                char c = t[i];
                if (c == '>') {
                    addToken(1, MARKER);
                    i++;
                    s = raw;
                    raw = TEXT;
                } else if (c == '/' && i + 1 < end && t[i + 1] == '>') {
                    addToken(2, MARKER);
                    i += 2;
                    s = TEXT;
                    raw = TEXT;
                } else if (c == '=') {
                    addToken(1, EQUALS);
                    i++;
                    while (i < end && (t[i] == ' ' || t[i] == '\t')) {
                        i++;
                    }
                    if (i > start + 1) {
                        addToken(i - start - 1, TAG_TEXT);
                    }
                    if (i < end && (t[i] == '"' || t[i] == '\'')) {
                        s = t[i] == '"' ? IN_DQ : IN_SQ;
                        int vs = i++;
                        while (i < end && t[i] != t[vs]) {
                            i++;
                        }
                        if (i < end) {
                            i++;
                            s = IN_TAG;
                        }
                        addToken(i - vs, VALUE);
                    } else {
                        int vs = i;
                        while (i < end && !Character.isWhitespace(t[i]) && t[i] != '>') {
                            i++;
                        }
                        if (i > vs) {
                            addToken(i - vs, VALUE);
                        }
                    }
                } else if (isNameChar(c)) {
                    while (i < end && isNameChar(t[i])) {
                        i++;
                    }
                    addToken(i - start, ATTRIBUTE);
                } else {
                    i++;
                    while (i < end && !isNameChar(t[i]) && t[i] != '>' && t[i] != '/' && t[i] != '=') {
                        i++;
                    }
                    addToken(i - start, TAG_TEXT);
                }
            } else { // TEXT
                char c = t[i];
                if (c == '<' && startsWith(t, i, end, "<!--")) {
                    int close = find(t, i + 4, end, "-->");
                    i = close < 0 ? end : close + 3;
                    addToken(i - start, COMMENT);
                    if (close < 0) {
                        s = IN_COMMENT;
                    }
                } else if (c == '<' && i + 1 < end && (t[i + 1] == '/' || t[i + 1] == '!' || t[i + 1] == '?' || Character.isLetter(t[i + 1]))) {
                    i += Character.isLetter(t[i + 1]) ? 1 : 2;
                    addToken(i - start, MARKER);
                    int ns = i;
                    while (i < end && isNameChar(t[i])) {
                        i++;
                    }
                    if (i > ns) {
                        addToken(i - ns, NAME);
                    }
                    String name = ns == start + 1 ? new String(t, ns, i - ns) : "";
                    raw = name.equalsIgnoreCase("style") ? STYLE_CONTENT : name.equalsIgnoreCase("script") ? SCRIPT_CONTENT : TEXT;
                    s = IN_TAG;
                } else if (c == '&') {
                    i = reference(t, i, end);
                    addToken(i - start, i == start + 1 ? TEXT : t[start + 1] == '#' ? CHAR_REF : ENTITY);
                } else {
                    i++;
                    while (i < end && t[i] != '<' && t[i] != '&') {
                        i++;
                    }
                    addToken(i - start, TEXT);
                }
            }
        }
        return getTokens(s | (raw == STYLE_CONTENT ? IN_STYLE_TAG : raw == SCRIPT_CONTENT ? IN_SCRIPT_TAG : 0));
    }

    /** The end of an entity or character reference starting at i, or i + 1 if there is none. */
    private static int reference(char[] t, int i, int end) {
        int j = i + 1;
        if (j < end && t[j] == '#') {
            j++;
        }
        int k = j;
        while (k < end && Character.isLetterOrDigit(t[k])) {
            k++;
        }
        return k > j && k < end && t[k] == ';' ? k + 1 : i + 1;
    }

    static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == ':' || c == '.';
    }

    static boolean startsWith(char[] t, int i, int end, String s) {
        if (i + s.length() > end) {
            return false;
        }
        for (int k = 0; k < s.length(); k++) {
            if (t[i + k] != s.charAt(k)) {
                return false;
            }
        }
        return true;
    }

    static int find(char[] t, int i, int end, String s) {
        for (; i + s.length() <= end; i++) {
            if (startsWith(t, i, end, s)) {
                return i;
            }
        }
        return -1;
    }

    private static int findIgnoreCase(char[] t, int i, int end, String s) {
        for (; i + s.length() <= end; i++) {
            if (new String(t, i, s.length()).equalsIgnoreCase(s)) {
                return i;
            }
        }
        return -1;
    }
}
