// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

/** A cursor over text[offset, offset+count). */
public class TextScanner {
    private final char[] text;
    private final int offset;
    private final int count;
    private int pos;

    public TextScanner(char[] text, int offset, int count) {
        this.text = text;
        this.offset = offset;
        this.count = count;
    }

    /** The character k places ahead of the cursor, or -1 past the end. */
    public int LA(int k) {
        int p = pos + k;
        return p < count ? text[offset + p] : -1;
    }

    public void skip(int n) {
        pos = Math.min(pos + n, count);
    }

    /** Position relative to the start of the scanned text. */
    public int pos() {
        return pos;
    }
}
