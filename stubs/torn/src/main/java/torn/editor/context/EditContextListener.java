// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.context;

import java.util.EventListener;

public interface EditContextListener extends EventListener {
    void allChangesRevoked(EditContextEvent e);

    void allChangesSaved(EditContextEvent e);

    void allItemsReloaded(EditContextEvent e);

    void changesRevoked(EditContextEvent e);

    void changesSaved(EditContextEvent e);

    void itemDeleted(EditContextEvent e);

    void itemReloaded(EditContextEvent e);

    void itemModified(EditContextEvent e);
}
