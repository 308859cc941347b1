// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.indent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/** Replaces the component's "insert-break" action by one that indents the new line with the engine set. */
public class IndentationManager {
    private IndentEngine engine;

    public IndentationManager() {
    }

    public void install(final JTextComponent c) {
        c.getActionMap().put(DefaultEditorKit.insertBreakAction, new AbstractAction(DefaultEditorKit.insertBreakAction) {
            public void actionPerformed(ActionEvent e) {
                if (!c.isEditable() || !c.isEnabled()) {
                    c.getToolkit().beep();
                    return;
                }
                String indent = "";
                if (engine != null) {
                    try {
                        indent = engine.getIndentation(c.getDocument(), c.getSelectionStart());
                    } catch (BadLocationException x) {
                        // no indentation
                    }
                }
                c.replaceSelection("\n" + indent);
            }
        });
    }

    /** Uses an instance of the named IndentEngine class, or none for null. */
    public void setIndentEngineByName(String className) {
        try {
            engine = className == null ? null : (IndentEngine) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no indent engine " + className, e);
        }
    }
}
