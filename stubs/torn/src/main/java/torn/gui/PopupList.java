// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/** A list shown in a popup at a point of the screen. */
public class PopupList {
    private final Component invoker;
    private final JPopupMenu popup = new JPopupMenu();

    public PopupList(Component invoker, JList list) {
        this.invoker = invoker;
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(null);
        popup.add(scroll);
    }

    public void show(int screenX, int screenY) {
        Point p = new Point(screenX, screenY);
        SwingUtilities.convertPointFromScreen(p, invoker);
        popup.pack();
        popup.setPopupSize(Math.max(popup.getPreferredSize().width, 250), popup.getPreferredSize().height);
        popup.show(invoker, p.x, p.y);
    }

    public void show(Point screenPoint) {
        show(screenPoint.x, screenPoint.y);
    }

    public void hide() {
        popup.setVisible(false);
    }
}
