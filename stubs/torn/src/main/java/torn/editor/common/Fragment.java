// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.common;

/** An immutable text range (start offset, length). */
public class Fragment {
    private final int start;
    private final int length;

    public Fragment(int startOffset, int length) {
        this.start = startOffset;
        this.length = length;
    }

    public int getStartOffset() {
        return start;
    }

    public int getLength() {
        return length;
    }

    public int getEndOffset() {
        return start + length;
    }

    public boolean equals(Object o) {
        return o instanceof Fragment && ((Fragment) o).start == start && ((Fragment) o).length == length;
    }

    public int hashCode() {
        return start * 31 + length;
    }

    public String toString() {
        return "Fragment[" + start + "," + length + "]";
    }
}
