// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

/** Thrown to refuse a change, e.g. a new selection. */
public class VetoException extends Exception {
    public VetoException() {
    }

    public VetoException(String message) {
        super(message);
    }
}
