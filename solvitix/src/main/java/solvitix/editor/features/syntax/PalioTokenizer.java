/*
 * Splits one line of Palio template text into styled tokens using a character-driven state machine
 * in which the current token type is also the state. Text outside any construct is HTML, and
 * $-prefixed markers start parameters, functions, object references, scripts and comments; the
 * three constructor flags switch on script, comment and operator-function recognition. The state
 * argument supplies the type open at the start of the line, so block comments and scripts can
 * continue from an earlier line. Each switch first flushes pending text under the old type, so the
 * marker characters belong to the new token.
 */
package solvitix.editor.features.syntax;

import torn.editor.syntax.AbstractTokenizer;
import torn.editor.syntax.TextScanner;
import torn.editor.syntax.TokenSet;

public class PalioTokenizer extends AbstractTokenizer {
    public static final String Common = "Common";

    public static final String PalioFunction = "PalioFunction";
    public static final String ObjectReference = "ObjectReference";
    public static final String ObjectReferenceCode = "ObjectReferenceCode";
    public static final String Script = "Script";
    public static final String ScriptText = "ScriptText";
    public static final String ScriptComment = "ScriptComment";
    public static final String ScriptMarker = "ScriptMarker";
    public static final String Parameter = "Parameter";
    public static final String PalioComment = "PalioComment";
    public static final String HTMLText = "HTMLText";
    

    /**
     * DEFAULT and HTML share the value 0, so text outside any construct is styled HTMLText. The
     * types 0 to 10 index styleNames, which is why the constructor passes MAX_TOKEN_TYPE + 1.
     */
    private static final int DEFAULT = 0;
    public static final int HTML = 0;
    private static final int SCRIPT_HEADER = 1;
    public static final int SCRIPT = 2;
    private static final int SCRIPT_FOOTER = 3;
    private static final int OBJECT_REFERENCE = 4;
    private static final int OBJECT_REFERENCE_CODE = 5;
    private static final int FUNCTION_NAME = 6;
    private static final int PARAMETER = 7;
    private static final int SLASH_SLASH_COMMENT = 8;
    private static final int SLASH_STAR_COMMENT = 9;
    private static final int FUNCTION_NAME_JPALIO_SPECIFIC = 10;
    private static final int MAX_TOKEN_TYPE = FUNCTION_NAME_JPALIO_SPECIFIC;
    
    private final boolean allowPalioComments;
    private final boolean allowScript;
    private final boolean allowJPalioStyleFunctions;
    
    public PalioTokenizer(boolean allowPalioComments, boolean allowScript, boolean allowJPalioStyleFunctions) {
        super(MAX_TOKEN_TYPE + 1);
        
        styleNames[HTML] = HTMLText;
        styleNames[SCRIPT_HEADER] = ScriptMarker;
        styleNames[SCRIPT] = Script;
        styleNames[SCRIPT_FOOTER] = ScriptMarker;
        styleNames[OBJECT_REFERENCE] = ObjectReference;
        styleNames[OBJECT_REFERENCE_CODE] = ObjectReferenceCode;
        styleNames[FUNCTION_NAME] = PalioFunction;
        styleNames[PARAMETER] = Parameter;
        styleNames[SLASH_SLASH_COMMENT] = PalioComment;
        styleNames[SLASH_STAR_COMMENT] = PalioComment;
        styleNames[FUNCTION_NAME_JPALIO_SPECIFIC] = PalioFunction;

        this.allowPalioComments = allowPalioComments;
        this.allowScript = allowScript;
        this.allowJPalioStyleFunctions = allowJPalioStyleFunctions;
    }

    /**
     * Per-call scanning state is kept in fields so that consumeToken can reach it; tokenizeLine is
     * synchronized because concurrent calls on one instance would overwrite these fields.
     */
    private TextScanner scanner;
    private int token;
    private int pos;
    private char[] text;
    private int offset;
    private int count;

    /**
     * Emits the characters between the last flush and the scanner position as one token of the
     * current type, then moves pos forward. When no characters are pending nothing is emitted, so
     * a state change with an empty run adds no zero-length token.
     */
    private void consumeToken() {
        int p = scanner.pos();
        if (p > pos) {
            addToken(p - pos, token);
            pos = p;
        }
    }

    private static boolean isWhitespace(int ch) {
        switch (ch) {
        case ' ':
        case '\t':
        case '\n':
        case '\r':
            return true;
        }
        return false;
    }

    private static boolean isIdentCharacter(int ch) {
        return Character.isLetterOrDigit((char) ch) || ch == '_';
    }

    private static boolean isOperator(int ch) {
        switch (ch) {
        case '+':
        case '-':
        case '<':
        case '>':
        case '=':
            return true;
        }
        return false;
    }

    private static boolean isWhitespaceOrEnd(int ch) {
        switch (ch) {
        case ' ':
        case '\t':
        case '\n':
        case -1:
            return true;
        }
        return false;
    }

    private static boolean isDigit(int ch) {
        return ch >= '0' && ch <= '9';
    }

    private static boolean isFirstCodeCharacter(int ch) {
        return Character.isLetter((char) ch) || ch == '_';
    }

    private static boolean isSecondCodeCharacter(int ch) {
        return Character.isLetterOrDigit((char) ch) || ch == '_' || ch == '.';
    }

    public synchronized TokenSet tokenizeLine(int state, char[] text, int offset, int count) {
        scanner = new TextScanner(text, offset, count);
        // Only the low 16 bits carry the token type open at the start of this line.
        token = state & 0x0000ffff;
        pos = 0;
        this.text = text;
        this.offset = offset;
        this.count = count;
        // A $// comment ends with its line, so it never continues into the next one.
        if (token == SLASH_SLASH_COMMENT) {
            token = DEFAULT;
        }

        int ch;
        while ((ch = scanner.LA(0)) != -1) {
            switch (token) {
            case DEFAULT:
                if (ch == '$') {
                    int ch2 = scanner.LA(1);
                    int ch3 = scanner.LA(2);
                    if (ch2 == '*' && isDigit(ch3)) {
                        consumeToken();
                        token = OBJECT_REFERENCE;
                        scanner.skip(3);
                    } else if (ch2 == '*' && isFirstCodeCharacter(ch3)) {
                        consumeToken();
                        token = OBJECT_REFERENCE_CODE;
                        scanner.skip(3);
                    } else if (allowScript && ch2 == '$' && ch3 == '(') {
                        consumeToken();
                        token = SCRIPT_HEADER;
                        scanner.skip(3);
                    } else if (allowPalioComments && ch2 == '/') {
                        switch (ch3) {
                        case '/':
                            consumeToken();
                            token = SLASH_SLASH_COMMENT;
                            scanner.skip(3);
                            break;
                        case '*':
                            consumeToken();
                            token = SLASH_STAR_COMMENT;
                            scanner.skip(3);
                            break;
                        // $/ followed by any other character is plain text; only the $ is skipped
                        // and the rest is scanned again.
                        default:
                            scanner.skip(1);
                        }
                    } else if (isIdentCharacter(ch2)) {
                        consumeToken();
                        token = PARAMETER;
                        scanner.skip(2);
                    } else if (allowJPalioStyleFunctions && isOperator(ch2)) {
                        consumeToken();
                        token = FUNCTION_NAME_JPALIO_SPECIFIC;
                        scanner.skip(2);
                    } else {
                        scanner.skip(1);
                    }
                } else {
                    scanner.skip(1);
                }
                break;

            case SCRIPT_HEADER:
                // end header without skipping
                consumeToken();
                // The three marker characters form their own ScriptMarker token, and the current
                // character is then scanned again as script.
                token = SCRIPT;
                break;

            case SCRIPT:
                if (ch == ')') {
                    int ch1 = scanner.LA(1);
                    int ch2 = scanner.LA(2);
                    // Only ")$$" closes the script; the three characters are skipped and then
                    // flushed as a ScriptMarker token on the next pass through SCRIPT_FOOTER.
                    if (ch1 == '$' && ch2 == '$') {
                        consumeToken();
                        token = SCRIPT_FOOTER;
                        scanner.skip(3);
                    } else {
                        scanner.skip(1);
                    }
                } else {
                    scanner.skip(1);
                }
                break;

            case SCRIPT_FOOTER:
                consumeToken();
                token = DEFAULT;
                break;

            case OBJECT_REFERENCE:
                if (isDigit(ch)) {
                    scanner.skip(1);
                } else {
                    consumeToken();
                    token = DEFAULT;
                }
                break;

            case OBJECT_REFERENCE_CODE:
                // A dot continues a code reference only when a letter or underscore follows it, so
                // in "$*ab.cd." the token is "$*ab.cd" and the final dot returns to HTML.
                if (ch == '.') {
                    int ch1 = scanner.LA(1);
                    if (isFirstCodeCharacter(ch1)) {
                        scanner.skip(2);
                    } else {
                        consumeToken();
                        token = DEFAULT;
                    }
                } else if (isSecondCodeCharacter(ch)) {
                    scanner.skip(1);
                } else {
                    consumeToken();
                    token = DEFAULT;
                }
                break;

            case FUNCTION_NAME:
                if (ch == '(') {
                    // set DEFAULT state,
                    // restart processing at the same position
                    consumeToken();
                    token = DEFAULT;
                } else {
                    if (ch == '.' || isIdentCharacter(ch)) {
                        scanner.skip(1);
                    } else {
                        consumeToken();
                        token = DEFAULT;
                    }
                }
                break;

            case PARAMETER:
                // A parameter name followed by "(" is restyled as a function: the state changes
                // without consuming, then FUNCTION_NAME flushes the name as PalioFunction and
                // hands the "(" to DEFAULT, so "$foo(" gives "$foo" as a function.
                if (ch == '(') {
                    token = FUNCTION_NAME;
                } else {
                    if (ch == '.' || isIdentCharacter(ch))
                        scanner.skip(1);
                    else {
                        consumeToken();
                        token = DEFAULT;
                    }
                }
                break;

            case SLASH_SLASH_COMMENT:
                // The newline ends the comment but is not part of it.
                if (ch == 0xa) {
                    consumeToken();
                    token = DEFAULT;
                } else {
                    scanner.skip(1);
                }
                break;

            case SLASH_STAR_COMMENT:
                if (ch == '$') {
                    int ch1 = scanner.LA(1);
                    int ch2 = scanner.LA(2);
                    if (ch1 == '*' && ch2 == '/') {
                        scanner.skip(3);
                        consumeToken();
                        token = DEFAULT;
                    } else {
                        scanner.skip(1);
                    }
                } else {
                    scanner.skip(1);
                }
                break;

            case FUNCTION_NAME_JPALIO_SPECIFIC:
                // Operator characters after $ extend the name, as in "$<=", and any other
                // character, including "(", ends it.
                if (ch == '(') {
                    consumeToken();
                    token = DEFAULT;
                } else if (isOperator(ch)) {
                    scanner.skip(1);
                } else {
                    consumeToken();
                    token = DEFAULT;
                }
                break;
            }
        }

        // Flushes whatever remains under the type still open, then drops the references to the
        // caller's array.
        consumeToken();
        scanner = null;
        this.text = null;
        return getTokens();
    }

	/**
	 * Returns the highest type index, 10, which matches the style slots filled in the constructor.
	 */
	public int getMaxTokenType() {
		return MAX_TOKEN_TYPE;
	}
}
