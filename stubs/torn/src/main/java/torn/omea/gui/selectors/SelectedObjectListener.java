// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.selectors;

import java.util.EventListener;

import torn.util.VetoException;

/** Told on the event thread when the selected object of a selector changed. */
public interface SelectedObjectListener extends EventListener {
    /**
     * @throws VetoException to refuse the change: the selector puts the old selection back and
     *         tells the listeners already told (newObject, oldObject)
     */
    void selectedObjectChanged(Object oldObject, Object newObject) throws VetoException;
}
