// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models.lists;

import javax.swing.event.ListDataListener;

import torn.omea.gui.models.ObjectTransferModel;

/** An ordered list of objects; read on the event thread, where its events come too. */
public interface ObjectListModel<O> extends ObjectTransferModel {
    int getObjectCount();

    O getObject(int index);

    /** @return the index, or -1 */
    int indexOfObject(Object o);

    void addListDataListener(ListDataListener l);

    void removeListDataListener(ListDataListener l);
}
