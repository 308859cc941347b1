// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import torn.prefs.Preferences;

/**
 * A tree of the nodes under the root beside the editor of the selected node. Buttons: OK (fires
 * "ok"), Apply ("apply") and Cancel ("cancel").
 */
public class TreeBasedPreferencesEditor extends ScratchpadEditor {
    protected JTree tree;
    private final JPanel editorPane = new JPanel(new BorderLayout());

    public TreeBasedPreferencesEditor(Preferences root, PreferencesNodeEditorFactory factory) {
        super(root, factory);
        tree = new JTree(new DefaultTreeModel(build(scratchpad)));
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        tree.addTreeSelectionListener(e -> showEditor());
        JScrollPane treePane = new JScrollPane(tree);
        treePane.setPreferredSize(new Dimension(180, 300));
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, editorPane), BorderLayout.CENTER);
        addButton("Apply", e -> {
            commit();
            fire("apply");
        });
        addButton("Cancel", e -> {
            cancel();
            fire("cancel");
        });
        if (tree.getRowCount() > 0)
            tree.setSelectionRow(0);
    }

    private static DefaultMutableTreeNode build(Preferences node) {
        DefaultMutableTreeNode t = new DefaultMutableTreeNode(node);
        for (Preferences c : declaredChildren(node))
            t.add(build(c));
        return t;
    }

    private void showEditor() {
        editorPane.removeAll();
        DefaultMutableTreeNode t = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        PreferencesNodeEditor ed = t == null ? null : editorFor((Preferences) t.getUserObject());
        if (ed != null) {
            Component pane = ed.getPane();
            editorPane.add(new JScrollPane(pane), BorderLayout.CENTER);
        }
        editorPane.revalidate();
        editorPane.repaint();
    }
}
