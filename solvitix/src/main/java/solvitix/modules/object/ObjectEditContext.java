/*
 * Edit context that loads object data from the session's repository context into editable content
 * and writes edited content back through the session's shared local context. Each item key is an
 * OmeaObjectId. "DOCUMENT" content is a tag string plus sticky notes, and any other content type
 * is loaded as the object's property Data. A context listener, added in the constructor and
 * removed by dispose, marks items as deleted and reloads changed ones after each committed
 * transaction, and reloads everything when the context opens. storeContent writes all given items
 * and then commits once, or cancels every pending change on failure.
 */
package solvitix.modules.object;

import java.awt.Color;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import solvitix.editor.DocumentContent;
import solvitix.project.Session;
import solvitix.util.Data;
import solvitix.util.Language;
import solvitix.util.ModificationInfo;

import palio.application.util.DataTransfer;

import torn.editor.context.EditContext;
import torn.editor.context.StorageErrorHandler;
import torn.editor.context.StorageException;
import torn.editor.sticky.StickyNote;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionNotice;
import torn.util.Disposable;
import torn.util.FormatHandlers;

/**
 * Edit context loading and storing object properties, documents and their sticky notes
 */
public class ObjectEditContext extends EditContext implements ModificationInfo, Disposable {
    private final StorageErrorHandler storageErrorHandler;
    private final Session session;
    private final ContextListener contextListener = new ContextListener() {
        public void transactionCommited(final TransactionNotice notice) {
            // The notice is handled with invokeLater, so deletions and reloads reach the edit
            // context on the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (Iterator it = notice.getDeletedObjects().iterator(); it.hasNext();) {
                        notifyItemDeleted(it.next());
                    }
                    // Deleted objects are reported before changed objects are reloaded.
                    for (Iterator it = notice.getChangedObjects().iterator(); it.hasNext();) {
                        reload(it.next(), storageErrorHandler);
                    }
                }
            });
        }


        public void contextClosed() {
        }

        public void contextOpened() {
            reloadAll(storageErrorHandler);
        }
    };

    /**
     * Creates a new instance of ObjectEditContext
     */
    public ObjectEditContext(Session session, StorageErrorHandler storageErrorHandler) {
        super();
        this.session = session;
        this.storageErrorHandler = storageErrorHandler;
        session.palio().context().addContextListener(contextListener);
    }

    /**
     * Any content type other than "DOCUMENT", including "PROPERTIES", falls through to a property
     * Data load.
     */
    protected Object loadContent(Object key, String contentType) throws StorageException {
        try {
            OmeaObject object = session.palio().context().get((OmeaObjectId) key, false);
            // A missing object becomes a StorageException naming the key.
            if (object == null) throw new StorageException(Language.getText("objects.does-not-exist") + " : " + key);
            if ("DOCUMENT".equals(contentType)) {
                // Load document tag and sticky notes
                String tag = (String) session.palio().context().get(object.getReference("tag")).getAttribute("content");
                List list = new ArrayList(1);
                // The sticky notes are the objects in the "sticky notes" pool whose "object"
                // reference points at this key.
                QueryResult result = session.palio().context().select(Queries.refAccess(OmeaFunctions.path(session.palio().pool("sticky notes"), "object"), (OmeaObjectId) key));
                while (result.hasNext()) {
                    OmeaObject stickyNoteObject = result.next();
                    list.add(toStickyNote(stickyNoteObject));
                }
                // When there are no notes, null is passed instead of an empty array; storeContent
                // also treats null as having no notes.
                return new DocumentContent(tag, list.isEmpty() ? null : (StickyNote[]) list.toArray(new StickyNote[list.size()]));
            } else {
                Data data = new Data();
                DataTransfer.importDataFromObject(data, object);
                return data;
            }
        } catch (OmeaException e) {
            // Repository errors are rethrown as StorageException, the type the edit context
            // expects.
            throw new StorageException(e);
        }
    }

    protected void storeContent(Object[] items) throws StorageException {
        try {
            for (int i = 0; i < items.length; i++) {
                OmeaObjectId itemId = (OmeaObjectId) items[i];
                if (itemId == null) throw new StorageException(Language.getText("objects.does-not-exist") + " : " + itemId);
                // Both content types are read for each item, and a null result for either one
                // skips that part, so only edited parts are written.
                Data properties = (Data) getEditedContent(itemId, "PROPERTIES");
                DocumentContent content = (DocumentContent) getEditedContent(itemId, "DOCUMENT");
                if (properties != null) {
                    DataTransfer.exportDataToObject(session.palio().sharedLocalContext().getEditable(itemId), properties);
                }
                if (content != null) {
                    // The tag string is written to an editable copy of the referenced tag object,
                    // not to the item itself.
                    session.palio().sharedLocalContext().getEditable(session.palio().context().get(itemId).getReference("tag"))
                            .setAttribute("content", content.getTag());
                    StickyNote[] stickNotes = content.getStickyNotes();
                    QueryResult result = session.palio().context().select(Queries.refAccess(OmeaFunctions.path(session.palio().pool("sticky notes"), "object"), itemId));
                    // Every existing note's editable copy is made transitory, and then each note
                    // in the edited content is created afresh and linked to the item. Stored notes
                    // are therefore replaced as a whole, not matched one by one.
                    while (result.hasNext()) {
                        OmeaObject stickyNoteObject = result.next();
                        session.palio().sharedLocalContext().getEditable(stickyNoteObject.getId()).makeTransitory();
                    }
                    if (stickNotes != null) {
                        for (int j = 0; j < stickNotes.length; j++) {
                            OmeaObject stickyNoteObject = toEntity(stickNotes[j]);
                            stickyNoteObject.setReference("object", itemId);
                        }
                    }
                }
            }
            // A single commit follows all items, so a failure on any item also cancels the pending
            // changes of the items written before it in the same call.
            session.palio().sharedLocalContext().commitChanges();
        } catch (OmeaException e) {
            session.palio().sharedLocalContext().cancelChanges();
            throw new StorageException(e);
        }
    }

    public Collection getModifiedItems() {
        // The modified-item array is wrapped as a fixed-size list.
        return Arrays.asList(getModifiedItemList());
    }

    /**
     * A DocumentContent yields only its tag; any other edited content, including null, is returned
     * as it is.
     */
    public Object getItemContent(Object key) {
        Object content = getEditedContent(key, "DOCUMENT");
        if (content instanceof DocumentContent) {
            return ((DocumentContent) content).getTag();
        }
        return content;
    }

    public void dispose() {
        session.palio().context().removeContextListener(contextListener);
    }

    private StickyNote toStickyNote(OmeaObject obj) {
        String value = (String) obj.getAttribute("text");
        // A missing position defaults to 0. A missing or unparsable color leaves the note with the
        // color it was constructed with.
        int position = 0;

        if (obj.getAttribute("position") != null) {
            position = ((Integer) obj.getAttribute("position")).intValue();
        }
        StickyNote stickyNote = new StickyNote(value, position);
        try {
            if (obj.getAttribute("color") != null) {
                stickyNote.setColor((Color) FormatHandlers.colorFormatHandler().parse((String) obj.getAttribute("color")));
            }
        } catch (ParseException e) {
        }
        return stickyNote;
    }

    private OmeaObject toEntity(StickyNote note) throws OmeaException {
        // The note object is created in the "sticky notes" pool of the shared local context and
        // made permanent before its attributes are set. The caller must set its "object"
        // reference.
        OmeaObject obj = session.palio().sharedLocalContext().newTransitoryObject(Queries.all(session.palio().pool("sticky notes")));
        obj.makePermanent();
        obj.setAttribute("text", note.getText());
        obj.setAttribute("position", new Integer(note.getPosition()));
        // The color is formatted with the same handler that toStickyNote parses, so a stored color
        // reads back unchanged.
        obj.setAttribute("color", FormatHandlers.colorFormatHandler().format(note.getColor()));
        return obj;
    }
}
