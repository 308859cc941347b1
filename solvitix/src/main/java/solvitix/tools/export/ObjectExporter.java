/*
 * Turns object ids into export records and writes them to a file the user picks. exportObjects
 * first reads every object and its sticky notes into one in-memory list through addRecords. Only
 * then does it hand a save operation to FileOperation, so a read error ends the export before any
 * file is asked for. ExportUtils.exportRecords writes the list in the order it was built, with
 * each object's record directly followed by its notes.
 */
package solvitix.tools.export;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JFrame;

import solvitix.util.FileOperation;

import palio.application.util.Messages;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;

/**
 * Exports objects to a file the user chooses: for each object an "objects" record (id, name,
 * description, tag) followed by one "sticky notes" record (object, text, color, position) per
 * note, as ObjectManager's import reads them. The object type is not exported.
 */
public class ObjectExporter {

    public static void exportObject(JFrame parent, OmeaContext context, OmeaObjectId id) {
        exportObjects(parent, context, Collections.singleton(id));
    }

    public static void exportObjects(JFrame parent, OmeaContext context, Collection ids) {
        final ArrayList records = new ArrayList();
        try {
            for (Iterator it = ids.iterator(); it.hasNext();)
                addRecords(context, (OmeaObjectId) it.next(), records);
        } catch (OmeaException e) {
            Messages.showErrorMessage(e);
            // Any failure drops all records gathered so far, and nothing is written.
            return;
        }
        // A single id proposes its key as the name, e.g. key 12 gives "12.xml"; any other count,
        // zero included, proposes "objects.xml". Ids must be SimplePool.Id for the cast.
        String proposedName = ids.size() == 1
                ? ((SimplePool.Id) ids.iterator().next()).getKey() + ".xml" : "objects.xml";
        FileOperation.performFileOperation(parent, proposedName, new FileOperation.SaveFileOperation() {
            public Object perform(OutputStream out, File file) throws IOException {
                ExportUtils.exportRecords(out, records);
                return null;
            }
        });
    }

    private static void addRecords(OmeaContext context, OmeaObjectId id, Collection records) throws OmeaException {
        String key = String.valueOf(((SimplePool.Id) id).getKey());
        OmeaObject object = context.get(id);
        // The source text lives on the object referenced by "tag", in its "content" attribute; a
        // null content is exported as an empty tag field.
        String tag = (String) context.get(object.getReference("tag")).getAttribute("content");
        Record record = new Record("objects");
        record.setFieldValue("id", key);
        // A null name or description leaves the field out, since Record drops null values, and the
        // import then reads it as null.
        record.setFieldValue("name", (String) object.getAttribute("name"));
        record.setFieldValue("description", (String) object.getAttribute("description"));
        record.setFieldValue("tag", tag != null ? tag : "");
        records.add(record);
        // Selects the sticky notes whose "object" reference is this id; each one becomes a record
        // keyed by the same object key.
        QueryResult notes = context.select(Queries.refAccess(
                OmeaFunctions.path(context.getMetaData().getPool("sticky notes"), "object"), id));
        while (notes.hasNext()) {
            OmeaObject note = notes.next();
            Object position = note.getAttribute("position");
            Record noteRecord = new Record("sticky notes");
            noteRecord.setFieldValue("object", key);
            noteRecord.setFieldValue("text", (String) note.getAttribute("text"));
            noteRecord.setFieldValue("color", (String) note.getAttribute("color"));
            // The position is exported as its toString text, or left out when it is null.
            noteRecord.setFieldValue("position", position != null ? position.toString() : null);
            records.add(noteRecord);
        }
    }
}
