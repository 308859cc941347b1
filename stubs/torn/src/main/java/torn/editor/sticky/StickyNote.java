// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.sticky;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Position;

/**
 * A note attached to a place in a document. Once added to a document its position follows the
 * edits of the text. Changes of text and colour are bound properties (source: the note).
 */
public class StickyNote {
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private String text;
    private Color color = new Color(255, 255, 200);
    private int position;
    private Position anchor;

    public StickyNote(String text, int position) {
        this.text = text;
        this.position = position;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        String old = this.text;
        this.text = text;
        support.firePropertyChange("text", old, text);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color c) {
        Color old = color;
        color = c;
        support.firePropertyChange("color", old, c);
    }

    /** The current offset in the document the note is attached to. */
    public int getPosition() {
        return anchor != null ? anchor.getOffset() : position;
    }

    /** Follows the text of d from now on. */
    void attach(Document d) {
        position = Math.max(0, Math.min(getPosition(), d.getLength()));
        try {
            anchor = d.createPosition(position);
        } catch (BadLocationException e) {
            anchor = null;
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }
}
