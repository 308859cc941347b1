// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.sticky;

import javax.swing.text.Document;

/** The sticky notes of documents. */
public interface StickyNotes {
    void add(Document d, StickyNote n);

    void remove(Document d, StickyNote n);

    boolean contains(Document d, StickyNote n);

    /** The notes of d, or null if it has none. */
    StickyNote[] getAll(Document d);

    /** Replaces all notes of d (null: none). */
    void setAll(Document d, StickyNote[] notes);

    void addStickyNotesListener(StickyNotesListener l);

    void removeStickyNotesListener(StickyNotesListener l);
}
