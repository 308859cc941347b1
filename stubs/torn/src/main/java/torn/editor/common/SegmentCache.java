// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.common;

import java.util.ArrayList;

import javax.swing.text.Segment;

/** A pool of reusable segments; every segment taken must be released. */
public final class SegmentCache {
    private static final ArrayList<Segment> pool = new ArrayList<>();

    private SegmentCache() {
    }

    public static synchronized Segment getSegment() {
        return pool.isEmpty() ? new Segment() : pool.remove(pool.size() - 1);
    }

    public static synchronized void releaseSegment(Segment s) {
        s.array = null;
        s.offset = 0;
        s.count = 0;
        s.setPartialReturn(false);
        pool.add(s);
    }
}
