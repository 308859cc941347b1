// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/** Draws a box around the marked text. */
public class DefaultMarkPainter implements MarkPainter {
    private Color color;

    public DefaultMarkPainter() {
    }

    /** null: the component's caret colour. */
    public void setColor(Color c) {
        color = c;
    }

    public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
        try {
            Rectangle r0 = c.modelToView(p0);
            Rectangle r1 = c.modelToView(p1);
            if (r0 == null || r1 == null) {
                return;
            }
            g.setColor(color != null ? color : c.getCaretColor());
            if (r0.y == r1.y) {
                g.drawRect(r0.x - 1, r0.y, Math.max(r1.x - r0.x + 1, 2), r0.height - 1);
            } else {
                g.drawRect(r0.x - 1, r0.y, Math.max(c.getWidth() - r0.x - 2, 2), r0.height - 1);
            }
        } catch (BadLocationException e) {
            // nothing to paint
        }
    }
}
