// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

public class FileFormatException extends Exception {
    public FileFormatException(String message) {
        super(message);
    }

    public FileFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileFormatException(Throwable cause) {
        super(cause);
    }

    /** The exception that made the input unreadable (the cause). */
    public Throwable getNestedException() {
        return getCause();
    }
}
