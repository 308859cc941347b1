// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A colour swatch: a click opens a colour chooser; the small x (while "no colour" is allowed) clears it. */
public class ColorField extends JPanel {
    private Color value;
    private final JButton swatch = new JButton();
    private final JButton clear = new JButton("x");
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public ColorField() {
        super(new BorderLayout(2, 0));
        setOpaque(false);
        swatch.setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(Color.GRAY);
                g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
                if (value != null) {
                    g.setColor(value);
                    g.fillRect(x + 1, y + 1, getIconWidth() - 2, getIconHeight() - 2);
                } else {
                    g.drawLine(x, y + getIconHeight() - 1, x + getIconWidth() - 1, y);
                }
            }

            public int getIconWidth() {
                return 32;
            }

            public int getIconHeight() {
                return 12;
            }
        });
        swatch.setMargin(new Insets(2, 2, 2, 2));
        swatch.addActionListener(e -> {
            Color c = JColorChooser.showDialog(this, null, value);
            if (c != null)
                setValue(c);
        });
        clear.setMargin(new Insets(0, 2, 0, 2));
        clear.addActionListener(e -> setValue(null));
        add(swatch, BorderLayout.CENTER);
        add(clear, BorderLayout.EAST);
    }

    public Color getValue() {
        return value;
    }

    /** Shows the colour (null: none) and tells the change listeners if it changed. */
    public void setValue(Color c) {
        if (Objects.equals(c, value))
            return;
        value = c;
        swatch.repaint();
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners)
            l.stateChanged(e);
    }

    /** Whether "no colour" may be chosen (default true). */
    public void setNullColorEnabled(boolean enabled) {
        clear.setVisible(enabled);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        swatch.setEnabled(enabled);
        clear.setEnabled(enabled);
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }
}
