// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.TemporaryUnavailableException;

/**
 * How a renderer shows a value: by the first content model whose space holds it, "title" (with
 * "info" after it in brackets) as text, "icon" and "flag" as icons, "hint" as tooltip; "..." for a
 * value not loaded yet, whose source the Swing model then follows.
 */
final class Look {
    static final String WAITING = "...";
    private final ObjectContentModel[] contents;

    Look(ObjectContentModel[] contents) {
        this.contents = contents;
    }

    void apply(JLabel label, Object value, Object swingModel) {
        ObjectContentModel content = null;
        for (ObjectContentModel c : contents)
            if (c != null && c.getSpace().contains(value)) {
                content = c;
                break;
            }
        if (content == null) {
            label.setText(value == null ? "" : String.valueOf(value));
            label.setToolTipText(null);
            return;
        }
        if (swingModel instanceof Follower)
            ((Follower) swingModel).follow(content);
        Object title = slot(content, "title", value, swingModel);
        Object info = slot(content, "info", value, swingModel);
        Object hint = slot(content, "hint", value, swingModel);
        label.setText(title == null ? "" : info == null ? title.toString() : title + "  (" + info + ")");
        label.setToolTipText(hint == null ? null : hint.toString());
        if (content.containsSlot("icon") || content.containsSlot("flag"))
            label.setIcon(join(slot(content, "icon", value, swingModel), slot(content, "flag", value, swingModel)));
    }

    /** The slot's value for value, WAITING while it loads; null without the slot. */
    static Object slot(ObjectContentModel content, String slot, Object value, Object swingModel) {
        if (!content.containsSlot(slot))
            return null;
        try {
            return content.extractSlot(slot).getResult(value);
        } catch (TemporaryUnavailableException e) {
            if (swingModel instanceof Follower && e.getSource() != null)
                ((Follower) swingModel).follow(e.getSource());
            return WAITING;
        }
    }

    private static Icon join(Object first, Object second) {
        Icon a = first instanceof Icon ? (Icon) first : null;
        Icon b = second instanceof Icon ? (Icon) second : null;
        if (a == null || b == null)
            return a != null ? a : b;
        return new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                a.paintIcon(c, g, x, y + (getIconHeight() - a.getIconHeight()) / 2);
                b.paintIcon(c, g, x + a.getIconWidth() + 2, y + (getIconHeight() - b.getIconHeight()) / 2);
            }

            public int getIconWidth() {
                return a.getIconWidth() + 2 + b.getIconWidth();
            }

            public int getIconHeight() {
                return Math.max(a.getIconHeight(), b.getIconHeight());
            }
        };
    }
}
