// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.debug;

import java.util.HashSet;
import java.util.Set;

public class BugReport {
    private BugReport() {
    }

    /** The root cause: follows the causes until there is none (or one repeats). */
    public static Throwable getSourceCause(Throwable t) {
        Set<Throwable> seen = new HashSet<>();
        while (t.getCause() != null && seen.add(t))
            t = t.getCause();
        return t;
    }
}
