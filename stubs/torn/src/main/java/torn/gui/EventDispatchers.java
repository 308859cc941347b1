// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.ListenerList;

public class EventDispatchers {
    private EventDispatchers() {
    }

    /** Hands a ChangeEvent to a ChangeListener. */
    public static final ListenerList.EventDispatcher changeEventDispatcher =
            (l, e) -> ((ChangeListener) l).stateChanged((ChangeEvent) e);
}
