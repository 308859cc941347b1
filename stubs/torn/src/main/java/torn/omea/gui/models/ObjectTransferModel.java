// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/** A model whose data is loaded in the background. */
public interface ObjectTransferModel {
    ObjectTransferState getObjectTransferState();

    void addObjectTransferListener(ObjectTransferListener l);

    void removeObjectTransferListener(ObjectTransferListener l);
}
