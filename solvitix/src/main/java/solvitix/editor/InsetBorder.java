/*
 * Paints a one-pixel sunken frame in look-and-feel colors: a shadow-colored rectangle with a
 * highlight line along its outer right and bottom edges.
 */
package solvitix.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

final class InsetBorder extends AbstractBorder {
    /**
     * One pixel on the top and left for the shadow line, and two on the right and bottom, where
     * the shadow edge and the highlight line sit side by side.
     */
    private final static Insets insets = new Insets(1, 1, 2, 2);

    public void paintBorder (Component target, Graphics g, int x, int y, int width, int height)
    {
        // The translation lets drawing use zero-based coordinates and is undone at the end.
        g.translate(x, y);

        g.setColor(UIManager.getColor("controlShadow"));
        // For a 60 by 24 border this rectangle spans x 0 to 58 and y 0 to 22, leaving column 59
        // and row 23 for the highlight.
        g.drawRect(0, 0, width - 2, height - 2);

        g.setColor(UIManager.getColor("controlHighlight"));
        g.drawLine(width - 1, 1, width - 1, height - 1);
        g.drawLine(1, height - 1, width - 1, height - 1);

        g.setColor(UIManager.getColor("control"));
        // Recolors one pixel of the right shadow edge near the top, and one of the bottom shadow
        // edge near the left, with the plain control color.
        g.drawLine(width - 2, 2, width - 2, 2);
        g.drawLine(1, height - 2, 1, height - 2);

        g.translate(-x, -y);
    }

    public Insets getBorderInsets (Component target)
    {
        return insets;
    }

    public Insets getBorderInsets (Component target, Insets result)
    {
        result.set(insets.top, insets.left, insets.bottom, insets.right);
        return result;
    }
}
