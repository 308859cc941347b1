// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.context;

import javax.swing.event.ChangeListener;

/**
 * An editor of one content type, registered with an EditContext. It shows at most one item at a
 * time and tells its content change listeners about every change of its content.
 */
public interface Editor {
    String getContentType();

    Object getEditedItem();

    Object getContent();

    void setContent(Object editedItem, Object content);

    void clearContent();

    void addContentChangeListener(ChangeListener l);

    void removeContentChangeListener(ChangeListener l);
}
