package palio.application.gui;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * The application's list; tool tips come from the cell renderer.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CommonList extends JList{

	// JList registers itself for tool tips on construction, unlike JTree in CommonTree.
	public CommonList(ListModel model){
		super(model);
	}
}
