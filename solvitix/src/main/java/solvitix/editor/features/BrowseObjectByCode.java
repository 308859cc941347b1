/*
 * Opens an object from its code. A code the session already maps to an object is shown at once.
 * Otherwise a background process queries the "objects" pool on its "code" attribute, then shows
 * the first match, or an error message, on the GUI thread. Each browse call cancels the previously
 * started process.
 */
package solvitix.editor.features;

import solvitix.modules.ObjectManager;
import solvitix.project.PalioEnvironment;
import solvitix.util.Language;

import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.utils.BackgroundProcess;

/**
 * Browses to object by object code
 */
public class BrowseObjectByCode {

  private final ObjectManager manager;

  public BrowseObjectByCode(ObjectManager manager) {
    this.manager = manager;
  }
  
  /**
   * The latest process, kept so the next call can cancel it; it is not cleared when the process
   * finishes.
   */
  private BackgroundProcess lastProcess = null;

  public void browse(final String code) {
    if (lastProcess != null) {
      lastProcess.cancel();
    }
    OmeaObjectId objectId = manager.getSession().palio().codeToObject().getObjectForValue(code);
    if (objectId != null) {
      // object already known.
      manager.showItem(objectId);
    } else {
      // object not loaded yet. We need to query for it.
      lastProcess = new MonitoredBackgroundProcess("Quering for object by code", false, manager.getContentEditor(),
          Language.getText("objects.quering-object-by-code")) {
        public void performProcess() throws BackgroundProcess.CanceledException {
          try {
            final OmeaObjectId objectId;
            final PalioEnvironment env = manager.getSession().palio();
            QueryResult qr = env.context().select(
                Queries.isLike(OmeaFunctions.attribute(env.pool("objects"), "code"), code, true), 1);
            // Only the first row is used, and an empty result means no object.
            if (qr.hasNext()) {
              objectId = qr.next().getId();
            } else {
              objectId = null;
            }
            // A cancel that arrives during the query ends the process with CanceledException
            // instead of updating the GUI. The GUI work itself is also posted only if the process
            // is not cancelled.
            if (isCanceled()) {
              throw new BackgroundProcess.CanceledException();
            } else {
              executeGUI_ifNotCancelled(
                  new Runnable() {
                    public void run() {
                      if (objectId == null) {
                        Messages.showErrorMessage(Language.getText("objects.there-is-no-object-with-code", code));
                      } else {
                        manager.showItem(objectId);
                      }
                    }
                  }
                );
            }
          } catch (final OmeaException e) {
            // Query failures go through the same cancel check before the error is shown together
            // with the exception.
            if (isCanceled()) {
              throw new BackgroundProcess.CanceledException();
            } else {
              executeGUI_ifNotCancelled(
                  new Runnable() {
                    public void run() {
                      Messages.showErrorMessage(
                          Language.getText("objects.cannot-query-for-object"),
                          e
                        );
                    }
                  }
                );
            }
          }
        }
      };
      lastProcess.start();
    }
  }
}
