/*
 * A JPanel whose maximum size allows any width but only its preferred height, so vertical box
 * layouts stack it without stretching it taller.
 */
package solvitix.customize;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class LimitHeightPanel extends JPanel {

    public LimitHeightPanel() {
    }

    public LimitHeightPanel(LayoutManager layout) {
        super(layout);
    }

    public Dimension getMaximumSize() { 
        return new Dimension(Integer.MAX_VALUE, super.getPreferredSize().height); 
    }

}
