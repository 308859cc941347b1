// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs;

import java.util.EventListener;

/** Told of every change of a value; project code also calls it with a null event to initialise. */
public interface PreferenceChangeListener extends EventListener {
    void preferenceChange(PreferenceChangeEvent e);
}
