// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.errors;

/** A failure of the object framework or of the connection to the server. */
public class OmeaException extends Exception {
    public OmeaException(String message) {
        super(message);
    }

    public OmeaException(Throwable cause) {
        super(cause);
    }

    public OmeaException(String message, Throwable cause) {
        super(message, cause);
    }
}
