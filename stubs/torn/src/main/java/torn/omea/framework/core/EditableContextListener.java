// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

/** Follows the changes of an editable context; called on the thread that makes them. */
public interface EditableContextListener {
    /** Editable or commit state changed (start and end of a commit, connect, disconnect). */
    void stateChanged(EditableContext ctx);

    void changesCanceled(EditableContext ctx);

    void changesCommited(EditableContext ctx);

    void errorOccured(EditableContext ctx, OmeaException e);

    void objectChanged(EditableContext ctx, OmeaObjectId id);
}
