// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.sticky;

import java.util.EventListener;

public interface StickyNotesListener extends EventListener {
    void stickyNoteAdded(StickyNotesEvent e);

    void stickyNoteRemoved(StickyNotesEvent e);

    /** All notes of the event's document were replaced. */
    void contentChanged(StickyNotesEvent e);
}
