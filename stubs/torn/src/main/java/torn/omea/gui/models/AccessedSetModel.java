// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The non-null values of a function over the objects of a set (e.g. the objects pages use as
 * body); WAITING while values are being loaded.
 */
public class AccessedSetModel<O> extends DerivedSetModel<O> {
    private final ObjectSetModel<?> source;
    private final ObjectFunctionModel access;

    public AccessedSetModel(ObjectSetModel<?> source, ObjectFunctionModel access) {
        this(source, access, o -> o != null);
    }

    AccessedSetModel(ObjectSetModel<?> source, ObjectFunctionModel access, Space space) {
        super(space);
        this.source = source;
        this.access = access;
        follow(source);
        follow(access);
        recompute();
    }

    @SuppressWarnings("unchecked")
    Collection<O> compute() {
        List<O> values = new ArrayList<>();
        for (Object o : source.getObjects()) {
            try {
                Object v = access.getResult(o);
                if (v != null)
                    values.add((O) v);
            } catch (TemporaryUnavailableException e) {
                follow(e.getSource());
            }
        }
        return values;
    }
}
