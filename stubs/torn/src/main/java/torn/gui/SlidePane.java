// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Holds a row that may be wider than the room given: it then scrolls sideways. */
public class SlidePane extends JPanel {
    private final JScrollPane scroll;

    public SlidePane(Component content) {
        super(new BorderLayout());
        scroll = new JScrollPane(content, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.setBorder(null);
        add(scroll, BorderLayout.CENTER);
    }

    public Dimension getMinimumSize() {
        return new Dimension(0, getPreferredSize().height);
    }
}
