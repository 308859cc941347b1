// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

/** A dotted rule of the given number of rows that takes the width it is given. */
public class DottedBar extends JComponent {
    private final int rows;
    private final Insets insets;

    public DottedBar(int rows, Insets insets) {
        this.rows = rows;
        this.insets = insets;
    }

    public Dimension getPreferredSize() {
        return new Dimension(insets.left + insets.right + 8, insets.top + insets.bottom + rows * 2);
    }

    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(Color.GRAY);
        int top = (getHeight() - rows * 2) / 2;
        for (int r = 0; r < rows; r++)
            for (int x = insets.left; x < getWidth() - insets.right; x += 2)
                g.drawLine(x, top + r * 2, x, top + r * 2);
    }
}
