// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JEditorPane;
import javax.swing.text.BoxView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Editor kit for SyntaxDocuments: a vertical box for the "section" root and one syntax painting
 * view per line. Keeps the actions of DefaultEditorKit.
 */
public class SyntaxEditorKit extends javax.swing.text.DefaultEditorKit {
    private static final ViewFactory factory = new ViewFactory() {
        public View create(Element elem) {
            return "section".equals(elem.getName()) ? new BoxView(elem, View.Y_AXIS) : new SyntaxView(elem);
        }
    };

    /** Lays all lines out again when the "lineWrap" client property changes. */
    private static final PropertyChangeListener wrapHandler = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            JTextComponent c = (JTextComponent) e.getSource();
            refresh(c.getUI().getRootView(c));
            c.revalidate();
            c.repaint();
        }
    };

    public SyntaxEditorKit() {
    }

    public ViewFactory getViewFactory() {
        return factory;
    }

    public Document createDefaultDocument() {
        return new SyntaxDocument();
    }

    public void install(JEditorPane c) {
        super.install(c);
        c.addPropertyChangeListener("lineWrap", wrapHandler);
    }

    public void deinstall(JEditorPane c) {
        c.removePropertyChangeListener("lineWrap", wrapHandler);
        super.deinstall(c);
    }

    private static void refresh(View v) {
        if (v instanceof SyntaxView) {
            ((SyntaxView) v).refresh();
        }
        for (int i = 0; i < v.getViewCount(); i++) {
            refresh(v.getView(i));
        }
    }
}
