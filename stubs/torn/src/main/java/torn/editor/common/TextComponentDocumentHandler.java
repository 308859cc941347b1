// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A document listener bound to a text component: it listens to whatever document the component
 * shows and moves along when the "document" property changes. All methods do nothing by default;
 * changedUpdate (attribute changes) never counts as an edit.
 */
public class TextComponentDocumentHandler implements DocumentListener {
    private final PropertyChangeListener documentFollower = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getOldValue() instanceof Document) {
                ((Document) e.getOldValue()).removeDocumentListener(TextComponentDocumentHandler.this);
            }
            if (e.getNewValue() instanceof Document) {
                ((Document) e.getNewValue()).addDocumentListener(TextComponentDocumentHandler.this);
            }
            documentReplaced((JTextComponent) e.getSource());
        }
    };

    public TextComponentDocumentHandler() {
    }

    public void insertUpdate(DocumentEvent e) {
    }

    public void removeUpdate(DocumentEvent e) {
    }

    public void changedUpdate(DocumentEvent e) {
    }

    /** Called after the component got another document. */
    protected void documentReplaced(JTextComponent c) {
    }

    public void install(JTextComponent c) {
        c.addPropertyChangeListener("document", documentFollower);
        if (c.getDocument() != null) {
            c.getDocument().addDocumentListener(this);
        }
    }

    public void uninstall(JTextComponent c) {
        c.removePropertyChangeListener("document", documentFollower);
        if (c.getDocument() != null) {
            c.getDocument().removeDocumentListener(this);
        }
    }
}
