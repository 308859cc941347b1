// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.plug;

/** A DataSource whose fields can be set. */
public interface DataStore extends DataSource {
    void setField(Object id, Object value);

    /** Sets every field of the source. */
    void importData(DataSource source);
}
