// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.features;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;

/** A gutter column with the numbers of the lines of a text component, level with them. */
public class LineNumberPane extends JComponent {
    private JTextComponent component;
    private int align = SwingConstants.RIGHT;
    private int digits;

    private final TextComponentDocumentHandler handler = new TextComponentDocumentHandler() {
        public void insertUpdate(DocumentEvent e) {
            linesChanged();
        }

        public void removeUpdate(DocumentEvent e) {
            linesChanged();
        }

        protected void documentReplaced(JTextComponent c) {
            linesChanged();
        }
    };

    public LineNumberPane() {
    }

    /** SwingConstants.LEFT, CENTER or RIGHT. */
    public void setAlign(int swingConstantsAlignment) {
        align = swingConstantsAlignment;
        repaint();
    }

    /** The component whose lines are numbered; null detaches. */
    public void setTextComponent(JTextComponent c) {
        if (component != null) {
            handler.uninstall(component);
        }
        component = c;
        if (c != null) {
            handler.install(c);
        }
        linesChanged();
    }

    private void linesChanged() {
        int d = component == null ? 0 : String.valueOf(component.getDocument().getDefaultRootElement().getElementCount()).length();
        if (d != digits) {
            digits = d;
            revalidate();
        }
        repaint();
    }

    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        return new Dimension(Math.max(2, digits) * fm.charWidth('0') + 8, 1);
    }

    protected void paintComponent(Graphics g) {
        if (isOpaque() || getBackground() != null) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (component == null) {
            return;
        }
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
        }
        Point top = SwingUtilities.convertPoint(this, 0, clip.y, component);
        Point bottom = SwingUtilities.convertPoint(this, 0, clip.y + clip.height, component);
        Element root = component.getDocument().getDefaultRootElement();
        int first = root.getElementIndex(component.viewToModel(new Point(0, Math.max(0, top.y))));
        int last = root.getElementIndex(component.viewToModel(new Point(0, Math.max(0, bottom.y))));
        FontMetrics fm = g.getFontMetrics(getFont());
        g.setFont(getFont());
        g.setColor(getForeground());
        int previousY = Integer.MIN_VALUE;
        for (int line = first; line <= last; line++) {
            Rectangle r;
            try {
                r = component.modelToView(root.getElement(line).getStartOffset());
            } catch (BadLocationException e) {
                continue;
            }
            if (r == null || r.y == previousY) {
                continue; // hidden by a collapsed block
            }
            previousY = r.y;
            int y = SwingUtilities.convertPoint(component, 0, r.y, this).y + (r.height + fm.getAscent() - fm.getDescent()) / 2;
            String number = String.valueOf(line + 1);
            int w = fm.stringWidth(number);
            int x = align == SwingConstants.LEFT ? 2 : align == SwingConstants.CENTER ? (getWidth() - w) / 2 : getWidth() - w - 4;
            g.drawString(number, x, y);
        }
    }
}
