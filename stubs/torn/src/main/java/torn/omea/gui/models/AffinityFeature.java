// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/** Whether an object is in a set; unavailable while the set loads. */
public class AffinityFeature extends ObjectChangesSupport implements ObjectFunctionModel<Object, Boolean> {
    private final ObjectSetModel<?> set;
    private final ObjectSetListener onSet = new ObjectSetListener() {
        public void contentChanged() {
            fireAllObjectsChanged();
        }

        public void objectInserted(Object o) {
            fireObjectChanged(o);
        }

        public void objectRemoved(Object o) {
            fireObjectChanged(o);
        }
    };
    private final ObjectTransferListener onState = new ObjectTransferListener() {
        public void transferStateChanged(ObjectTransferModel model, ObjectTransferState state) {
            fireAllObjectsChanged();
        }

        public void transferFailed(ObjectTransferModel model, Exception e) {
        }
    };

    public AffinityFeature(ObjectSetModel<?> set) {
        this.set = set;
        WeakListeners.add(set, onSet);
        WeakListeners.add(set, onState);
    }

    public Boolean getResult(Object object) throws TemporaryUnavailableException {
        if (set.getObjectTransferState() == ObjectTransferState.WAITING)
            throw new TemporaryUnavailableException(this);
        return Boolean.valueOf(set.containsObject(object));
    }
}
