// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.sticky;

import java.util.EventObject;

import javax.swing.text.Document;

public class StickyNotesEvent extends EventObject {
    private final Document document;
    private final StickyNote note;

    public StickyNotesEvent(StickyNotes source, Document document, StickyNote note) {
        super(source);
        this.document = document;
        this.note = note;
    }

    public Document getDocument() {
        return document;
    }

    /** The note added or removed; null for contentChanged. */
    public StickyNote getStickyNote() {
        return note;
    }
}
