// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.context;

/** Loading or storing content failed. */
public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }

    public StorageException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
