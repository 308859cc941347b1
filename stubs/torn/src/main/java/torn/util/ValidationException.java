// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util;

/** Thrown when entered data is not valid; the message tells the user why. */
public class ValidationException extends Exception {
    public ValidationException() {
    }

    public ValidationException(String message) {
        super(message);
    }
}
