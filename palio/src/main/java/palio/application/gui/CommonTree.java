package palio.application.gui;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeModel;

/**
 * The application's tree; tool tips come from the cell renderer.
 */
public class CommonTree extends JTree{

	public CommonTree(TreeModel model){
		super(model);
		// JTree does not register for tool tips by itself, unlike JList.
		ToolTipManager.sharedInstance().registerComponent(this);
	}
}
