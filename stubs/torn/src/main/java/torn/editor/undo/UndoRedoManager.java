// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.undo;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoableEdit;

/**
 * Undo history of one document, limited to a number of steps. Characters typed (or deleted) one
 * after another on one line make one step, and so does a replacement (removal, then insertion at
 * the same place). Change listeners hear of every change of the state.
 */
public class UndoRedoManager implements UndoableEditListener {
    private final ArrayList<Step> steps = new ArrayList<>();
    private final ArrayList<ChangeListener> listeners = new ArrayList<>();
    private int next;
    private int max = 20;
    private boolean open;

    public UndoRedoManager() {
    }

    public void setMaxUndoItems(int n) {
        max = Math.max(1, n);
        trim();
        fire();
    }

    public void undoableEditHappened(UndoableEditEvent e) {
        UndoableEdit edit = e.getEdit();
        if (open && next == steps.size() && steps.get(next - 1).merge(edit)) {
            fire();
            return;
        }
        while (steps.size() > next) {
            steps.remove(steps.size() - 1).die();
        }
        steps.add(new Step(edit));
        next++;
        open = true;
        trim();
        fire();
    }

    public boolean canUndo() {
        return next > 0;
    }

    public boolean canRedo() {
        return next < steps.size();
    }

    public void undo() {
        if (canUndo()) {
            open = false;
            steps.get(--next).undo();
            fire();
        }
    }

    public void redo() {
        if (canRedo()) {
            open = false;
            steps.get(next++).redo();
            fire();
        }
    }

    public void clear() {
        for (Step s : steps) {
            s.die();
        }
        steps.clear();
        next = 0;
        open = false;
        fire();
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    private void trim() {
        while (steps.size() > max) {
            steps.remove(0).die();
            next--;
        }
        if (next < 0) {
            next = 0;
        }
    }

    private void fire() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<>(listeners)) {
            l.stateChanged(e);
        }
    }

    /** One undo step: a list of edits undone together. */
    private static final class Step {
        final ArrayList<UndoableEdit> edits = new ArrayList<>();

        Step(UndoableEdit first) {
            edits.add(first);
        }

        /** Takes edit into this step if it types or deletes the next character on the same line. */
        boolean merge(UndoableEdit edit) {
            UndoableEdit last = edits.get(edits.size() - 1);
            if (!(edit instanceof DocumentEvent) || !(last instanceof DocumentEvent)) {
                return false;
            }
            DocumentEvent a = (DocumentEvent) last, b = (DocumentEvent) edit;
            if (a.getType() == DocumentEvent.EventType.REMOVE && b.getType() == DocumentEvent.EventType.INSERT
                    && a.getOffset() == b.getOffset() && a.getDocument() == b.getDocument()) {
                edits.add(edit); // a replacement
                return true;
            }
            if (a.getType() != b.getType() || a.getLength() != 1 || b.getLength() != 1 || a.getDocument() != b.getDocument()) {
                return false;
            }
            boolean adjacent;
            if (b.getType() == DocumentEvent.EventType.INSERT) {
                adjacent = b.getOffset() == a.getOffset() + 1 && !newline(a) && !newline(b);
            } else {
                adjacent = b.getType() == DocumentEvent.EventType.REMOVE && (b.getOffset() == a.getOffset() || b.getOffset() == a.getOffset() - 1);
            }
            if (adjacent) {
                edits.add(edit);
            }
            return adjacent;
        }

        private static boolean newline(DocumentEvent e) {
            try {
                return e.getDocument().getText(e.getOffset(), 1).charAt(0) == '\n';
            } catch (BadLocationException x) {
                return true;
            }
        }

        void undo() {
            for (int i = edits.size() - 1; i >= 0; i--) {
                edits.get(i).undo();
            }
        }

        void redo() {
            for (UndoableEdit e : edits) {
                e.redo();
            }
        }

        void die() {
            for (UndoableEdit e : edits) {
                e.die();
            }
        }
    }
}
