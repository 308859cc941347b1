package solvitix.editor;

/**
 * Opens what the user asked to browse: type "object" with an OmeaObjectId or an object code,
 * type "function" with a full function name (module.function).
 */
public interface BrowseRequestHandler {
    /**
     * Only the root editor's browse action calls this; cloned views have none.
     */
    void browse(String type, Object data);
}
