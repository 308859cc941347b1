// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JComponent;

import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.VetoException;

/** Selectors and editors shown in another pane (one that holds their own). */
public final class ComponentFactory {
    private ComponentFactory() {
    }

    /** A selector that is selector in all but its pane, which is newPane. */
    public static Selector replaceSelectorPane(Selector selector, JComponent newPane) {
        return new Selector() {
            public JComponent getPane() {
                return newPane;
            }

            public JComponent getControl() {
                return selector.getControl();
            }

            public Object getSelectedItem() {
                return selector.getSelectedItem();
            }

            public Collection getSelectedItems() {
                return selector.getSelectedItems();
            }

            protected void trySelect(Object item) throws VetoException {
                trySelect(selector, item);
            }

            public void addObjectSelectionListener(SelectedObjectListener l) {
                selector.addObjectSelectionListener(l);
            }

            public void removeObjectSelectionListener(SelectedObjectListener l) {
                selector.removeObjectSelectionListener(l);
            }
        };
    }

    /** An editor that is editor in all but its pane, which is newPane. */
    public static Editor replaceEditorPane(Editor editor, JComponent newPane) {
        return new Editor() {
            public void startEditing(Object editedObject) {
                editor.startEditing(editedObject);
            }

            public void stopEditing() {
                editor.stopEditing();
            }

            public void cancelEditing() throws VetoException {
                editor.cancelEditing();
            }

            public Component getPane() {
                return newPane;
            }
        };
    }
}
