// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.gutter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;

/**
 * A strip beside a text component (outside its scroll pane) holding columns side by side, each as
 * wide as it wants and as high as the strip. The columns paint text-component coordinates
 * converted with SwingUtilities.convertPoint; the strip repaints them when the text scrolls,
 * changes or resizes.
 */
public class Gutter extends JComponent {
    private final JTextComponent textComponent;
    private JViewport viewport;

    public Gutter(JTextComponent forComponent) {
        textComponent = forComponent;
        setLayout(null);
        setOpaque(true);
        Handler handler = new Handler();
        handler.install(forComponent);
        forComponent.addHierarchyListener(handler);
        forComponent.addComponentListener(handler.resizeHandler);
        forComponent.addCaretListener(e -> repaint());
    }

    public Dimension getPreferredSize() {
        int width = 0;
        for (Component c : getComponents()) {
            if (c.isVisible()) {
                width += c.getPreferredSize().width;
            }
        }
        return new Dimension(width, 1);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void doLayout() {
        int x = 0;
        for (Component c : getComponents()) {
            int w = c.isVisible() ? c.getPreferredSize().width : 0;
            c.setBounds(x, 0, w, getHeight());
            x += w;
        }
    }

    protected void paintComponent(java.awt.Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    private final class Handler extends TextComponentDocumentHandler implements HierarchyListener, ChangeListener {
        final ComponentAdapter resizeHandler = new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                repaint();
            }

            public void componentMoved(ComponentEvent e) {
                repaint();
            }
        };

        public void hierarchyChanged(HierarchyEvent e) {
            JViewport v = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, textComponent);
            if (v != viewport) {
                if (viewport != null) {
                    viewport.removeChangeListener(this);
                }
                viewport = v;
                if (v != null) {
                    v.addChangeListener(this);
                }
            }
        }

        public void stateChanged(ChangeEvent e) {
            repaint();
        }

        public void insertUpdate(DocumentEvent e) {
            repaint();
        }

        public void removeUpdate(DocumentEvent e) {
            repaint();
        }

        public void changedUpdate(DocumentEvent e) {
            repaint();
        }

        protected void documentReplaced(JTextComponent c) {
            repaint();
        }
    }
}
