// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/** The value is still being loaded; getSource() (if not null) tells when it is there. */
public class TemporaryUnavailableException extends Exception {
    private final transient ObjectChangesSource source;

    public TemporaryUnavailableException(ObjectChangesSource source) {
        super(null, null, false, false);
        this.source = source;
    }

    public ObjectChangesSource getSource() {
        return source;
    }
}
