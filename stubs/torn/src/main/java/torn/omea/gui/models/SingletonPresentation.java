// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

import java.util.Objects;

import torn.omea.framework.models.DefaultContentModel;

/** What is shown for one object (null allowed): fixed slot values. */
public class SingletonPresentation<O> extends DefaultContentModel<O> {
    public SingletonPresentation(Object object) {
        super(o -> Objects.equals(o, object));
    }

    public void add(String slot, Object value) {
        add(slot, new FixedFunction(value));
    }
}
