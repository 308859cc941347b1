// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs;

import java.util.EventListener;

/** Told of every change of a value in the subtree of the node it is registered on. */
public interface HierarchyChangeListener extends EventListener {
    void hierarchyChanged(PreferenceChangeEvent e);
}
