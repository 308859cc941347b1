// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Turns a burst of hierarchy changes into one ChangeEvent, delivered later on the event thread. */
public class LazyHierarchyChangeListener implements HierarchyChangeListener {
    private final ChangeListener target;
    private boolean pending;

    public LazyHierarchyChangeListener(ChangeListener target) {
        this.target = target;
    }

    public synchronized void hierarchyChanged(PreferenceChangeEvent e) {
        if (pending)
            return;
        pending = true;
        SwingUtilities.invokeLater(() -> {
            synchronized (this) {
                pending = false;
            }
            target.stateChanged(new ChangeEvent(this));
        });
    }
}
