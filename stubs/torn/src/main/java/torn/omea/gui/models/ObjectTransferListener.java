// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.EventListener;

/** Told on the event thread when a transfer model's state changes or a load fails. */
public interface ObjectTransferListener extends EventListener {
    void transferStateChanged(ObjectTransferModel model, ObjectTransferState state);

    void transferFailed(ObjectTransferModel model, Exception e);
}
