// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

/** A context whose objects can be changed; the changes are stored together by a commit. */
public interface EditableContext extends OmeaContext {
    void addEditableContextListener(EditableContextListener l);

    void removeEditableContextListener(EditableContextListener l);

    boolean isEditable();

    boolean isCommiting();

    /** A writable copy of the object; reads of this context see its changes. */
    OmeaObject getEditable(OmeaObjectId id) throws OmeaException;

    /**
     * A new, not yet stored object in the pool of where: with the id of Queries.is(id), else with a
     * fresh key, known at once.
     */
    OmeaObject newTransitoryObject(Query where) throws OmeaException;

    void commitChanges() throws OmeaException;

    void cancelChanges();
}
