// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax.util;

/** An HTML tag found in the token stream of a SyntaxDocument. */
public class TagInfo {
    public static final int OTHER = 0, START_TAG = 1, END_TAG = 2, EMPTY_TAG = 3;

    private final int type;
    private final String name;
    private final int start;
    private final int end;

    TagInfo(int type, String name, int start, int end) {
        this.type = type;
        this.name = name;
        this.start = start;
        this.end = end;
    }

    /** OTHER, START_TAG (1), END_TAG or EMPTY_TAG. */
    public int getTagType() {
        return type;
    }

    public String getTagName() {
        return name;
    }

    /** The offset of the '&lt;'. */
    public int getTagStartOffset() {
        return start;
    }

    /** The offset after the closing '&gt;'. */
    public int getTagEndOffset() {
        return end;
    }
}
