package palio.application.util;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JTree;

/**
 * Small Swing helpers of the framework.
 */
public final class Utils{

	private Utils(){
	}

	/**
	 * Expands every row of the tree now if it is showing, otherwise when it is first shown.
	 */
	public static void expandAllAfterFirstExposition(final JTree tree){
		// A tree that is already showing never gets a SHOWING_CHANGED event, so it is expanded at
		// once.
		if(tree.isShowing()){
			expandAll(tree);
			return;
		}
		tree.addHierarchyListener(new HierarchyListener(){
			public void hierarchyChanged(HierarchyEvent e){
				// Reacts only to the first change to showing, and removes itself so the expansion
				// happens once.
				if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && tree.isShowing()){
					tree.removeHierarchyListener(this);
					expandAll(tree);
				}
			}
		});
	}

	private static void expandAll(JTree tree){
		// rows are added while expanding, so the count is read on every pass
		for(int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
	}
}
