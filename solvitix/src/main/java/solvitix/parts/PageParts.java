/*
 * Provides the insert-page action. A categorized selection frame over the "pages" category lists
 * pages, and the chosen pool id becomes a page URL expression in the target editor.
 */
package solvitix.parts;

import java.awt.Window;

import javax.swing.Action;
import javax.swing.SwingConstants;

import solvitix.project.Session;
import solvitix.select.CategorizedSelectionFrame;
import solvitix.util.Language;

import palio.application.gui.SelectionFrame;

import torn.gui.GUIUtils;
import torn.omea.framework.core.std.SimplePool;
import torn.util.ResourceManager;

public class PageParts extends PartInsertionModule {
	public PageParts(final Session context, final TextInsertable targetEditor) {
		super(context, targetEditor);

		putValue(Action.NAME, Language.getText("objects.insert-part.page-title"));
		putValue(Action.SHORT_DESCRIPTION, Language.getText("objects.insert-part.page-description"));
		putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/document.gif"));
		putValue("MenuItemIcon", ResourceManager.getIcon("small/document.gif"));
	}
	protected String toString(final Object object) {
		// Example: an id whose key is 7 inserts $page.pageURL(7); the closing parenthesis is
		// appended as a char.
		return "$page.pageURL(" + ((SimplePool.Id)object).getKey() + ')';
	}
	protected void prepareWindow(final Window window) {
		((SelectionFrame)window).setSelectionDelegate(this);
	}
	protected Window createWindow() {
		// Set up like the object action's frame, differing only in the category name passed in.
		final CategorizedSelectionFrame frame = new CategorizedSelectionFrame(context.palio(), "pages");
		frame.setCloseOnOk(true);
		GUIUtils.toScreenCorner(frame, SwingConstants.NORTH_EAST);
		return frame;
	}
}
