// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.marker;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;
import torn.editor.common.TextComponentDocumentHandler;

/**
 * Follows the caret of a text component and keeps the mark that its selector finds for the caret
 * position; the painter (if any) shows it in the text, the gutter component joins the caret line
 * and the mark line. Change listeners hear when the mark changes.
 */
public class Marker {
    private final MarkAreaSelector selector;
    private final ArrayList<ChangeListener> listeners = new ArrayList<>();
    private final ArrayList<JComponent> gutters = new ArrayList<>();
    private MarkPainter painter;
    private JTextComponent component;
    private Fragment mark;
    private Object highlight;
    private Highlighter highlighter;
    private boolean pending;

    private final Handler handler = new Handler();

    public Marker(MarkAreaSelector selector) {
        this.selector = selector;
    }

    public void setMarkPainter(MarkPainter p) {
        painter = p;
        showMark();
    }

    public void install(JTextComponent c) {
        component = c;
        c.addCaretListener(handler);
        c.addPropertyChangeListener("highlighter", handler);
        handler.install(c);
        update();
    }

    /** The mark, or null. */
    public Fragment getMark() {
        return mark;
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    /** A gutter column showing a line from the caret line to the mark line (in its foreground colour). */
    public JComponent createGutterComponent() {
        JComponent gutter = new JComponent() {
            public Dimension getPreferredSize() {
                return new Dimension(7, 1);
            }

            protected void paintComponent(Graphics g) {
                if (mark == null || component == null) {
                    return;
                }
                try {
                    Rectangle a = component.modelToView(component.getCaretPosition());
                    Rectangle b = component.modelToView(mark.getStartOffset());
                    if (a == null || b == null || a.y == b.y) {
                        return;
                    }
                    Point pa = SwingUtilities.convertPoint(component, 0, a.y + a.height / 2, this);
                    Point pb = SwingUtilities.convertPoint(component, 0, b.y + b.height / 2, this);
                    g.setColor(getForeground());
                    int x = getWidth() / 2;
                    g.drawLine(x, pa.y, x, pb.y);
                    g.drawLine(x, pa.y, getWidth(), pa.y);
                    g.drawLine(x, pb.y, getWidth(), pb.y);
                } catch (BadLocationException e) {
                    // nothing to paint
                }
            }
        };
        gutters.add(gutter);
        return gutter;
    }

    private void schedule() {
        if (!pending) {
            pending = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    pending = false;
                    update();
                }
            });
        }
    }

    private void update() {
        Fragment m = null;
        if (component != null) {
            m = selector.getFragmentToMark(component.getDocument(), component.getCaretPosition());
        }
        boolean changed = m == null ? mark != null : !m.equals(mark);
        mark = m;
        showMark();
        for (JComponent g : gutters) {
            g.repaint();
        }
        if (changed) {
            ChangeEvent e = new ChangeEvent(this);
            for (ChangeListener l : new ArrayList<>(listeners)) {
                l.stateChanged(e);
            }
        }
    }

    /** Puts the highlight of the mark into the component's current highlighter. */
    private void showMark() {
        if (highlight != null) {
            highlighter.removeHighlight(highlight);
            highlight = null;
        }
        if (component != null && painter != null && mark != null && component.getHighlighter() != null) {
            highlighter = component.getHighlighter();
            try {
                highlight = highlighter.addHighlight(mark.getStartOffset(), mark.getEndOffset(), painter);
            } catch (BadLocationException e) {
                highlight = null;
            }
        }
    }

    private final class Handler extends TextComponentDocumentHandler implements CaretListener, PropertyChangeListener {
        public void caretUpdate(CaretEvent e) {
            schedule();
        }

        public void propertyChange(PropertyChangeEvent e) {
            highlight = null;
            showMark();
        }

        public void insertUpdate(DocumentEvent e) {
            schedule();
        }

        public void removeUpdate(DocumentEvent e) {
            schedule();
        }

        protected void documentReplaced(JTextComponent c) {
            schedule();
        }
    }
}
