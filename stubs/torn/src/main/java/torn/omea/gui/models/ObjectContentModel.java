// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.models;

/**
 * What is shown for the objects of a space, by slot: "title", "icon", "info", "hint", "flag" for
 * renderers, other names for table columns. Its change events are those of its slots.
 */
public interface ObjectContentModel<O> extends ObjectChangesSource, ObjectTransferModel {
    Space getSpace();

    boolean containsSlot(String slot);

    /** @return the slot's function, or null */
    ObjectFunctionModel<O, ?> extractSlot(String slot);
}
