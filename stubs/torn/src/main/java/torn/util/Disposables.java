// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Collects Disposables to dispose of them together, the last added first. */
public class Disposables implements Disposable {
    private final List<Disposable> items = new ArrayList<>();

    public synchronized void add(Disposable d) {
        items.add(d);
    }

    /** Disposes every item (a failing one is logged and the rest still run), then forgets them. */
    public void disposeAll() {
        List<Disposable> all;
        synchronized (this) {
            all = new ArrayList<>(items);
            items.clear();
        }
        for (int i = all.size() - 1; i >= 0; i--) {
            try {
                all.get(i).dispose();
            } catch (RuntimeException e) {
                Logger.getLogger("torn.util").log(Level.WARNING, "dispose failed", e);
            }
        }
    }

    public void dispose() {
        disposeAll();
    }
}
