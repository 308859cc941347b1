// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.swing;

import torn.omea.gui.models.ObjectChangesSource;

/** A Swing model that shows the changes of the sources it is given. */
interface Follower {
    void follow(ObjectChangesSource source);
}
