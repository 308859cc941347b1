package solvitix.editor;

import torn.editor.sticky.StickyNote;

/**
 * The "DOCUMENT" content of an object: its source text (tag) and its sticky notes (null when
 * there are none).
 */
public class DocumentContent {
    private final String tag;
    private final StickyNote[] stickyNotes;

    public DocumentContent(String tag, StickyNote[] stickyNotes) {
        this.tag = tag;
        this.stickyNotes = stickyNotes;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The array is returned as held, so changes to it reach this content too.
     */
    public StickyNote[] getStickyNotes() {
        return stickyNotes;
    }
}
