/*
 * Drives the preferences editor module. It finds the export-import node in the editor's tree and
 * checks the label shown for it, then switches the encoding combo from UTF-8 to ASCII and applies
 * the change. It then shows that loading the saved profile brings the value back after it has been
 * cleared. The encoding is reset and the profile saved again in a finally block, so the value does
 * not carry into later runs.
 */
package solvitix.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solvitix.RunningDesigner.*;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.main.ModuleManager;
import solvitix.project.ProfileExchanger;

import torn.prefs.Preferences;
import torn.prefs.gui.TreeBasedPreferencesEditor;

class PreferencesModuleTest {

   @Test
   void nodeEditorsApplyToThePreferencesWhichTheProfileKeeps() throws Exception {
      logOn("designer", "designer");
      onEdt(() -> ModuleManager.openModule("PREFERENCES_EDITOR"));
      TreeBasedPreferencesEditor editor = onEdt(() -> find(MainFrame.getInstance().getContentPane(), TreeBasedPreferencesEditor.class, e -> true));
      assertEquals(2, ((JTabbedPane) editor.getParent()).getTabCount());
      JTree tree = find(editor, JTree.class, t -> true);
      // Searches only the root's direct children, for the node whose user object is the
      // Preferences named export-import; null is returned when there is none.
      DefaultMutableTreeNode node = onEdt(() -> {
         DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
         for (int i = 0; i < root.getChildCount(); i++)
            if (((Preferences) ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject()).getName().equals("export-import"))
               return (DefaultMutableTreeNode) root.getChildAt(i);
         return null;
      });
      // The label comes from the tree's renderer, so this checks the shown display name rather
      // than the node name.
      Component label = onEdt(() -> tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0, false));
      assertEquals("Export and import", ((JLabel) label).getText());
      Preferences exportImport = EditorFixture.prefs("/export-import");
      try {
         onEdt(() -> {
            tree.setSelectionPath(new TreePath(node.getPath()));
            // The encoding combo is told apart by UTF-8 being its first item; the node is selected
            // first so that its editor is the one displayed.
            find(editor, JComboBox.class, c -> "UTF-8".equals(c.getItemAt(0))).setSelectedItem("ASCII");
            click(editor, "Apply");
         });
         assertEquals("ASCII", exportImport.get("encoding"));
         // Saving, clearing the value and then loading leaves ASCII only if the profile kept it.
         onEdt(() -> {
            ProfileExchanger.saveProfile();
            exportImport.put("encoding", null);
            ProfileExchanger.loadProfile();
         });
         assertEquals("ASCII", exportImport.get("encoding"));
         onEdt(() -> click(editor, "OK"));
         // OK closes the editor, so it is no longer showing.
         assertTrue(!editor.isShowing());
      } finally {
         onEdt(() -> {
            exportImport.put("encoding", null);
            ProfileExchanger.saveProfile();
         });
      }
   }
}
