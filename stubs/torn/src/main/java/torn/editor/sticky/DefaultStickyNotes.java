// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.sticky;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.text.Document;

/**
 * Keeps the notes in the document itself (a document property), so every view of a document
 * sees the same notes; the events of any instance reach the listeners of all instances.
 */
public class DefaultStickyNotes implements StickyNotes {
    private static final Object KEY = new Object();
    private static final Set<DefaultStickyNotes> instances = Collections.newSetFromMap(new WeakHashMap<>());

    private final ArrayList<StickyNotesListener> listeners = new ArrayList<>();

    public DefaultStickyNotes() {
        instances.add(this);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<StickyNote> notes(Document d, boolean create) {
        ArrayList<StickyNote> list = (ArrayList<StickyNote>) d.getProperty(KEY);
        if (list == null && create) {
            d.putProperty(KEY, list = new ArrayList<>());
        }
        return list;
    }

    public void add(Document d, StickyNote n) {
        n.attach(d);
        notes(d, true).add(n);
        fire(d, n, 0);
    }

    public void remove(Document d, StickyNote n) {
        ArrayList<StickyNote> list = notes(d, false);
        if (list != null && list.remove(n)) {
            fire(d, n, 1);
        }
    }

    public boolean contains(Document d, StickyNote n) {
        ArrayList<StickyNote> list = notes(d, false);
        return list != null && list.contains(n);
    }

    public StickyNote[] getAll(Document d) {
        ArrayList<StickyNote> list = notes(d, false);
        return list == null || list.isEmpty() ? null : list.toArray(new StickyNote[0]);
    }

    public void setAll(Document d, StickyNote[] all) {
        ArrayList<StickyNote> list = notes(d, true);
        list.clear();
        if (all != null) {
            for (StickyNote n : all) {
                n.attach(d);
            }
            list.addAll(Arrays.asList(all));
        }
        fire(d, null, 2);
    }

    public void addStickyNotesListener(StickyNotesListener l) {
        listeners.add(l);
    }

    public void removeStickyNotesListener(StickyNotesListener l) {
        listeners.remove(l);
    }

    private void fire(Document d, StickyNote n, int kind) {
        StickyNotesEvent e = new StickyNotesEvent(this, d, n);
        for (DefaultStickyNotes instance : new ArrayList<>(instances)) {
            for (StickyNotesListener l : new ArrayList<>(instance.listeners)) {
                if (kind == 0) {
                    l.stickyNoteAdded(e);
                } else if (kind == 1) {
                    l.stickyNoteRemoved(e);
                } else {
                    l.contentChanged(e);
                }
            }
        }
    }
}
