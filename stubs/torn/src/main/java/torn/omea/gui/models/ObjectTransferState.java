// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/** Whether a model has its data: READY, WAITING (loading) or FAILED (the last load failed). */
public enum ObjectTransferState {
    READY, WAITING, FAILED
}
