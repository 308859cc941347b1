// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/** ifTrue's value where condition gives Boolean.TRUE, else ifFalse's; follows all three. */
public class ChoiceFunction extends ObjectChangesSupport implements ObjectFunctionModel<Object, Object> {
    private final ObjectFunctionModel condition;
    private final ObjectFunctionModel ifTrue;
    private final ObjectFunctionModel ifFalse;
    private final ObjectChangesListener forward = new ObjectChangesListener() {
        public void objectChanged(Object o) {
            fireObjectChanged(o);
        }

        public void allObjectsChanged() {
            fireAllObjectsChanged();
        }
    };

    public ChoiceFunction(ObjectFunctionModel condition, ObjectFunctionModel ifTrue, ObjectFunctionModel ifFalse) {
        this.condition = condition;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
        WeakListeners.add(condition, forward);
        WeakListeners.add(ifTrue, forward);
        WeakListeners.add(ifFalse, forward);
    }

    public Object getResult(Object object) throws TemporaryUnavailableException {
        return (Boolean.TRUE.equals(condition.getResult(object)) ? ifTrue : ifFalse).getResult(object);
    }
}
