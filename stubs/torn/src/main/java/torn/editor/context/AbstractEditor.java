// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.context;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Keeps the content change listeners of an editor. */
public abstract class AbstractEditor implements Editor {
    private final ArrayList<ChangeListener> listeners = new ArrayList<>();

    protected AbstractEditor() {
    }

    public void addContentChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeContentChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    protected void fireContentChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<>(listeners)) {
            l.stateChanged(e);
        }
    }
}
