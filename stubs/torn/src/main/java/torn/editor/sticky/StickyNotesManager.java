// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.sticky;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.dynamic.Factory;
import torn.editor.common.TextComponentDocumentHandler;

/**
 * Shows the notes of a text component's current document as small labels at their positions.
 * A double click edits a note, the popup trigger selects it and opens the popup menu. The bound
 * property "content" mirrors the component's "content" client property (the edited item);
 * "visible" tells whether the notes are shown.
 */
public class StickyNotesManager {
    private final StickyNotes notes;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final ArrayList<NoteLabel> labels = new ArrayList<>();
    private JTextComponent component;
    private boolean visible = true;
    private Object content;
    private StickyNote selected;
    private Factory popupMenuFactory;
    private boolean pending;

    private final TextComponentDocumentHandler documentHandler = new TextComponentDocumentHandler() {
        public void insertUpdate(DocumentEvent e) {
            schedule();
        }

        public void removeUpdate(DocumentEvent e) {
            schedule();
        }

        protected void documentReplaced(JTextComponent c) {
            schedule();
        }
    };

    private final Handler handler = new Handler();

    public StickyNotesManager(StickyNotes notes) {
        this.notes = notes;
    }

    public void install(JTextComponent c) {
        component = c;
        documentHandler.install(c);
        c.addPropertyChangeListener("content", handler);
        c.addComponentListener(handler);
        notes.addStickyNotesListener(handler);
        content = c.getClientProperty("content");
        schedule();
    }

    public StickyNotes getStickyNotes() {
        return notes;
    }

    /** Lets the user edit the text of n; an empty note left unedited is removed. */
    public void editStickyNote(StickyNote n) {
        JTextArea area = new JTextArea(n.getText(), 6, 30);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setBackground(n.getColor());
        int answer = JOptionPane.showConfirmDialog(component, new JScrollPane(area), "Sticky note", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer == JOptionPane.OK_OPTION) {
            if (!area.getText().equals(n.getText())) {
                n.setText(area.getText());
            }
        } else if (n.getText().length() == 0 && component != null) {
            notes.remove(component.getDocument(), n);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean b) {
        if (b != visible) {
            visible = b;
            schedule();
            support.firePropertyChange("visible", !b, b);
        }
    }

    /** The item the component edits (its "content" client property), or null. */
    public Object getContent() {
        return content;
    }

    /** The note the popup menu was last opened for. */
    public StickyNote getSelectedStickyNote() {
        return selected;
    }

    /** The factory creates the JPopupMenu shown for a note. */
    public void setPopupMenu(Factory popupMenuFactory) {
        this.popupMenuFactory = popupMenuFactory;
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        support.addPropertyChangeListener(name, l);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    private void schedule() {
        if (!pending) {
            pending = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    pending = false;
                    rebuild();
                }
            });
        }
    }

    private void rebuild() {
        for (NoteLabel l : labels) {
            l.note.removePropertyChangeListener(handler);
            component.remove(l);
        }
        labels.clear();
        StickyNote[] all = visible && component != null ? notes.getAll(component.getDocument()) : null;
        if (all != null) {
            for (StickyNote n : all) {
                NoteLabel l = new NoteLabel(n);
                n.addPropertyChangeListener(handler);
                labels.add(l);
                component.add(l);
                place(l);
            }
        }
        if (component != null) {
            component.repaint();
        }
    }

    private void place(NoteLabel l) {
        Rectangle r = null;
        try {
            r = component.modelToView(Math.min(l.note.getPosition(), component.getDocument().getLength()));
        } catch (BadLocationException e) {
            // shown nowhere
        }
        l.setText(label(l.note.getText()));
        l.setBackground(l.note.getColor() != null ? l.note.getColor() : Color.yellow);
        l.setToolTipText(l.note.getText().length() > 0 ? l.note.getText() : null);
        Dimension d = l.getPreferredSize();
        l.setVisible(r != null);
        if (r != null) {
            l.setBounds(r.x + 2, r.y, Math.min(d.width, 200), d.height);
        }
    }

    private static String label(String text) {
        String first = text.trim();
        int nl = first.indexOf('\n');
        return nl >= 0 ? first.substring(0, nl) + " ..." : first.length() == 0 ? "    " : first;
    }

    private final class NoteLabel extends JLabel {
        final StickyNote note;

        NoteLabel(StickyNote note) {
            this.note = note;
            setOpaque(true);
            setForeground(Color.black);
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(0, 3, 0, 3)));
            addMouseListener(handler);
        }
    }

    private final class Handler extends ComponentAdapter implements PropertyChangeListener, StickyNotesListener, java.awt.event.MouseListener {
        public void propertyChange(PropertyChangeEvent e) {
            if ("content".equals(e.getPropertyName()) && e.getSource() == component) {
                Object old = content;
                content = e.getNewValue();
                support.firePropertyChange("content", old, content);
            } else {
                schedule();
            }
        }

        public void componentResized(ComponentEvent e) {
            schedule();
        }

        public void stickyNoteAdded(StickyNotesEvent e) {
            changed(e);
        }

        public void stickyNoteRemoved(StickyNotesEvent e) {
            changed(e);
        }

        public void contentChanged(StickyNotesEvent e) {
            changed(e);
        }

        private void changed(StickyNotesEvent e) {
            if (component != null && e.getDocument() == component.getDocument()) {
                schedule();
            }
        }

        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                editStickyNote(((NoteLabel) e.getSource()).note);
            }
        }

        public void mousePressed(MouseEvent e) {
            popup(e);
        }

        public void mouseReleased(MouseEvent e) {
            popup(e);
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        private void popup(MouseEvent e) {
            selected = ((NoteLabel) e.getSource()).note;
            if (e.isPopupTrigger() && popupMenuFactory != null) {
                ((JPopupMenu) popupMenuFactory.createObject()).show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}
