// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.features;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Paints the background of the caret line across the whole width of the component, under the
 * selection and the text. It follows a replaced highlighter.
 */
public class LineAtCursorHighlighter implements CaretListener, PropertyChangeListener, Highlighter.HighlightPainter {
    private static final Color DEFAULT_COLOR = new Color(232, 242, 254);

    private Color color;
    private JTextComponent component;
    private Object tag;
    private Highlighter highlighter;
    private int line = -1;

    public LineAtCursorHighlighter() {
    }

    /** null: a default colour. */
    public void setHighlighterColor(Color c) {
        color = c;
        if (component != null) {
            component.repaint();
        }
    }

    public void install(JTextComponent c) {
        if (component == c) {
            return;
        }
        if (component != null) {
            uninstall(component);
        }
        component = c;
        c.addCaretListener(this);
        c.addPropertyChangeListener("highlighter", this);
        c.addPropertyChangeListener("document", this);
        addHighlight();
    }

    public void uninstall(JTextComponent c) {
        c.removeCaretListener(this);
        c.removePropertyChangeListener("highlighter", this);
        c.removePropertyChangeListener("document", this);
        if (tag != null) {
            highlighter.removeHighlight(tag);
            tag = null;
        }
        component = null;
        c.repaint();
    }

    /** The component it is installed on, or null. */
    public JTextComponent getTextComponent() {
        return component;
    }

    public void propertyChange(PropertyChangeEvent e) {
        if ("highlighter".equals(e.getPropertyName())) {
            tag = null;
        }
        addHighlight();
    }

    public void caretUpdate(CaretEvent e) {
        int l = component.getDocument().getDefaultRootElement().getElementIndex(component.getCaretPosition());
        if (l != line || tag == null) {
            addHighlight();
            component.repaint();
        }
    }

    private void addHighlight() {
        if (tag != null) {
            highlighter.removeHighlight(tag);
            tag = null;
        }
        highlighter = component.getHighlighter();
        if (highlighter == null) {
            return;
        }
        Element root = component.getDocument().getDefaultRootElement();
        line = root.getElementIndex(component.getCaretPosition());
        Element e = root.getElement(line);
        try {
            tag = highlighter.addHighlight(e.getStartOffset(), Math.max(e.getStartOffset(), e.getEndOffset() - 1), this);
        } catch (BadLocationException x) {
            tag = null;
        }
    }

    public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
        try {
            Rectangle r0 = c.modelToView(p0);
            Rectangle r1 = c.modelToView(p1);
            if (r0 != null && r1 != null) {
                g.setColor(color != null ? color : DEFAULT_COLOR);
                g.fillRect(0, r0.y, c.getWidth(), r1.y + r1.height - r0.y);
            }
        } catch (BadLocationException e) {
            // nothing to paint
        }
    }
}
