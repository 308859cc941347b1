// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.models;

import java.util.LinkedHashMap;
import java.util.Map;

import torn.omea.gui.models.AbstractTransferModel;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesSupport;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.Space;
import torn.omea.gui.models.WeakListeners;

/**
 * Slots by name over the objects of a space. Its changes and its transfer state are those of its
 * slot functions.
 */
public class DefaultContentModel<T> extends AbstractTransferModel implements ObjectContentModel<T> {
    private final Space space;
    private final Map<String, ObjectFunctionModel> slots = new LinkedHashMap<>();
    private final ObjectChangesSupport changes = new ObjectChangesSupport();
    private final ObjectChangesListener forward = new ObjectChangesListener() {
        public void objectChanged(Object o) {
            changes.fireObjectChanged(o);
        }

        public void allObjectsChanged() {
            changes.fireAllObjectsChanged();
        }
    };

    public DefaultContentModel(Space space) {
        this.space = space;
    }

    public void add(String slot, ObjectFunctionModel f) {
        slots.put(slot, f);
        WeakListeners.add(f, forward);
        dependOn(f);
    }

    public Space getSpace() {
        return space;
    }

    public boolean containsSlot(String slot) {
        return slots.containsKey(slot);
    }

    @SuppressWarnings("unchecked")
    public ObjectFunctionModel<T, ?> extractSlot(String slot) {
        return slots.get(slot);
    }

    public void addObjectChangesListener(ObjectChangesListener l) {
        changes.addObjectChangesListener(l);
    }

    public void removeObjectChangesListener(ObjectChangesListener l) {
        changes.removeObjectChangesListener(l);
    }
}
