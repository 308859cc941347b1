// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.context;

/** An EditContextListener that does nothing. */
public abstract class EditContextAdapter implements EditContextListener {
    public void allChangesRevoked(EditContextEvent e) {
    }

    public void allChangesSaved(EditContextEvent e) {
    }

    public void allItemsReloaded(EditContextEvent e) {
    }

    public void changesRevoked(EditContextEvent e) {
    }

    public void changesSaved(EditContextEvent e) {
    }

    public void itemDeleted(EditContextEvent e) {
    }

    public void itemReloaded(EditContextEvent e) {
    }

    public void itemModified(EditContextEvent e) {
    }
}
