// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/** A row of buttons, which can be given one size and a minimum width. */
public class ButtonPane extends JPanel {
    private boolean equalSize;
    private int minimumButtonWidth;

    public ButtonPane(int alignment) {
        super(new FlowLayout(alignment, 4, 0));
    }

    public void setAllButtonsHaveEqualSize(boolean equalSize) {
        this.equalSize = equalSize;
        resizeButtons();
    }

    public void setMinimumButtonWidth(int width) {
        minimumButtonWidth = width;
        resizeButtons();
    }

    private void resizeButtons() {
        int w = minimumButtonWidth, h = 0;
        for (Component c : getComponents())
            if (c instanceof AbstractButton) {
                c.setPreferredSize(null);
                Dimension d = c.getPreferredSize();
                if (equalSize)
                    w = Math.max(w, d.width);
                h = Math.max(h, d.height);
            }
        for (Component c : getComponents())
            if (c instanceof AbstractButton) {
                Dimension d = c.getPreferredSize();
                c.setPreferredSize(new Dimension(Math.max(w, d.width), equalSize ? h : d.height));
            }
        revalidate();
    }
}
