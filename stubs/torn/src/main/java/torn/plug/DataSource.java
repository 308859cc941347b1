// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.plug;

import java.util.Collection;

/** A set of fields, each an id with a value. */
public interface DataSource {
    Collection getFields();

    Object getField(Object id);
}
