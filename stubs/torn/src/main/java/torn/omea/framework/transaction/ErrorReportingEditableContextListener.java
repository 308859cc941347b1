// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.transaction;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/** Remembers the last error a context reported. */
public class ErrorReportingEditableContextListener implements EditableContextListener {
    private volatile OmeaException lastError;

    public OmeaException getLastError() {
        return lastError;
    }

    public void errorOccured(EditableContext ctx, OmeaException e) {
        lastError = e;
    }

    public void stateChanged(EditableContext ctx) {
    }

    public void changesCanceled(EditableContext ctx) {
    }

    public void changesCommited(EditableContext ctx) {
    }

    public void objectChanged(EditableContext ctx, OmeaObjectId id) {
    }
}
