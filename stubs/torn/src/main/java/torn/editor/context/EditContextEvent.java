// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.context;

import java.util.EventObject;

/** An event of an EditContext; the item is null for events about all items. */
public class EditContextEvent extends EventObject {
    private final Object item;

    public EditContextEvent(EditContext source, Object item) {
        super(source);
        this.item = item;
    }

    public Object getItem() {
        return item;
    }
}
