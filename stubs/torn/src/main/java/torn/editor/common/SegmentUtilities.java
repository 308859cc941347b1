// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.common;

import javax.swing.text.Segment;

public final class SegmentUtilities {
    private SegmentUtilities() {
    }

    /** True when the segment holds exactly the characters of text. */
    public static boolean equals(Segment s, String text) {
        if (s.count != text.length()) {
            return false;
        }
        for (int i = 0; i < s.count; i++) {
            if (s.array[s.offset + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
