// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.context;

/** Told about storage errors of the EditContext operations that don't throw them. */
public interface StorageErrorHandler {
    void handleStorageError(Object source, String reason, StorageException exception);
}
