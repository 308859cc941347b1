// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.textblock;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

import torn.editor.common.TextComponentDocumentHandler;

/**
 * Lets the user collapse the blocks of a DefaultTextBlockModel: the gutter component shows a box
 * with "-" (or "+" when collapsed) at the first line of each block, and a click on it hides (or
 * shows) the other lines of the block through the component's root FilterableBoxView. The blocks
 * are found again a moment after each edit; a caret moved into hidden lines shows them.
 */
public class TextBlockCollapser {
    private static final int BOX = 9;

    private DefaultTextBlockModel model;
    private JTextComponent component;
    private final ArrayList<Position> collapsed = new ArrayList<>();
    private final Timer timer = new Timer(300, e -> rebuild());
    private final GutterPane gutter = new GutterPane();

    private final TextComponentDocumentHandler documentHandler = new TextComponentDocumentHandler() {
        public void insertUpdate(DocumentEvent e) {
            timer.restart();
        }

        public void removeUpdate(DocumentEvent e) {
            timer.restart();
        }

        protected void documentReplaced(JTextComponent c) {
            collapsed.clear();
            timer.restart();
        }
    };

    private final CaretListener caretHandler = new CaretListener() {
        public void caretUpdate(CaretEvent e) {
            int line = component.getDocument().getDefaultRootElement().getElementIndex(e.getDot());
            for (int i = 0; i < model.getBlockCount(); i++) {
                if (line > model.getBlockStartLine(i) && line <= model.getBlockEndLine(i) && isCollapsed(i)) {
                    toggle(i);
                }
            }
        }
    };

    public TextBlockCollapser(DefaultTextBlockModel model) {
        this.model = model;
        timer.setRepeats(false);
    }

    public void install(JTextComponent c) {
        component = c;
        documentHandler.install(c);
        c.addCaretListener(caretHandler);
        rebuild();
    }

    /** Shows all lines again and stops following the component. */
    public void uninstall(JTextComponent c) {
        timer.stop();
        documentHandler.uninstall(c);
        c.removeCaretListener(caretHandler);
        collapsed.clear();
        applyFilter();
        model.rebuild(null);
        component = null;
        gutter.repaint();
    }

    /** The gutter column of this collapser (always the same component). */
    public JComponent getGutterComponent() {
        return gutter;
    }

    public void setTextBlockModel(DefaultTextBlockModel model) {
        this.model = model;
        rebuild();
    }

    private void rebuild() {
        if (component == null) {
            return;
        }
        model.rebuild(component.getDocument());
        for (Iterator<Position> it = collapsed.iterator(); it.hasNext();) {
            if (blockAt(lineOf(it.next().getOffset())) < 0) {
                it.remove();
            }
        }
        applyFilter();
        gutter.repaint();
    }

    private int lineOf(int offset) {
        return component.getDocument().getDefaultRootElement().getElementIndex(offset);
    }

    private int blockAt(int startLine) {
        for (int i = 0; i < model.getBlockCount(); i++) {
            if (model.getBlockStartLine(i) == startLine) {
                return i;
            }
        }
        return -1;
    }

    private boolean isCollapsed(int block) {
        for (Position p : collapsed) {
            if (lineOf(p.getOffset()) == model.getBlockStartLine(block)) {
                return true;
            }
        }
        return false;
    }

    private void toggle(int block) {
        int start = model.getBlockStartLine(block);
        boolean removed = collapsed.removeIf(p -> lineOf(p.getOffset()) == start);
        if (!removed) {
            Document doc = component.getDocument();
            try {
                collapsed.add(doc.createPosition(doc.getDefaultRootElement().getElement(start).getStartOffset()));
            } catch (BadLocationException e) {
                return;
            }
        }
        applyFilter();
        // the other columns of the gutter (line numbers, marks) move with the lines too
        (gutter.getParent() != null ? gutter.getParent() : gutter).repaint();
    }

    private void applyFilter() {
        if (component == null) {
            return;
        }
        View root = component.getUI().getRootView(component);
        View box = root.getViewCount() > 0 ? root.getView(0) : null;
        if (!(box instanceof FilterableBoxView)) {
            return;
        }
        HashSet<Element> hidden = new HashSet<>();
        Element rootElement = component.getDocument().getDefaultRootElement();
        for (int i = 0; i < model.getBlockCount(); i++) {
            if (isCollapsed(i)) {
                for (int line = model.getBlockStartLine(i) + 1; line <= model.getBlockEndLine(i) && line < rootElement.getElementCount(); line++) {
                    hidden.add(rootElement.getElement(line));
                }
            }
        }
        ((FilterableBoxView) box).setHiddenElements(hidden);
    }

    private final class GutterPane extends JComponent {
        GutterPane() {
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (component == null || !SwingUtilities.isLeftMouseButton(e)) {
                        return;
                    }
                    Point p = SwingUtilities.convertPoint(GutterPane.this, e.getPoint(), component);
                    int block = blockAt(lineOf(component.viewToModel(new Point(0, p.y))));
                    if (block >= 0) {
                        toggle(block);
                    }
                }
            });
        }

        public Dimension getPreferredSize() {
            return new Dimension(BOX + 4, 1);
        }

        protected void paintComponent(Graphics g) {
            if (component == null || model.getDocument() != component.getDocument()) {
                return;
            }
            Element root = component.getDocument().getDefaultRootElement();
            g.setColor(getForeground());
            int x = (getWidth() - BOX) / 2;
            for (int i = 0; i < model.getBlockCount(); i++) {
                int line = model.getBlockStartLine(i);
                if (line >= root.getElementCount()) {
                    continue;
                }
                try {
                    Rectangle r = component.modelToView(root.getElement(line).getStartOffset());
                    if (r == null) {
                        continue;
                    }
                    int y = SwingUtilities.convertPoint(component, 0, r.y, this).y + (r.height - BOX) / 2;
                    if (y + BOX < 0 || y > getHeight()) {
                        continue;
                    }
                    g.drawRect(x, y, BOX - 1, BOX - 1);
                    g.drawLine(x + 2, y + BOX / 2, x + BOX - 3, y + BOX / 2);
                    if (isCollapsed(i)) {
                        g.drawLine(x + BOX / 2, y + 2, x + BOX / 2, y + BOX - 3);
                    }
                } catch (BadLocationException e) {
                    // not shown
                }
            }
        }
    }
}
