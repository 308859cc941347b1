/*
 * Provides the insert-function action: it opens a function browser and inserts the insertion text
 * of the function chosen there into the target editor, using the inherited selection handling. It
 * can also open the browser already pointed at a function given by its full name.
 */
package solvitix.parts;

import java.awt.Window;

import javax.swing.Action;
import javax.swing.SwingConstants;

import solvitix.functions.FunctionInfo;
import solvitix.functions.FunctionManager;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.gui.GUIUtils;
import torn.util.ResourceManager;

public class FunctionParts extends PartInsertionModule {
	public FunctionParts(final Session context, final TextInsertable targetEditor) {
		super(context, targetEditor);

		// Action properties read by menus and toolbars; the icon is stored under both the standard
		// key and a custom menu-item key.
		putValue(Action.NAME, Language.getText("objects.insert-part.function-title"));
		putValue(Action.SHORT_DESCRIPTION, Language.getText("objects.insert-part.function-description"));
		putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/function.gif"));
		putValue("MenuItemIcon", ResourceManager.getIcon("small/function.gif"));
	}
	protected String toString(final Object object) {
		// Every selected object is cast to FunctionInfo, which holds because
		// SelectFunctionFrame.selectFunction only passes function nodes on to select.
		return ((FunctionInfo)object).textToInsert();
	}
	protected Window createWindow() {
		final SelectFunctionFrame frame = new SelectFunctionFrame(context);
		frame.setSelectionDelegate(this);

		GUIUtils.toScreenCorner(frame, SwingConstants.NORTH_EAST);
		return frame;
	}
	protected void prepareWindow(final Window window) {
		((SelectFunctionFrame)window).setSelectionDelegate(this);
	}
	
	public void browseFunction(final String fullFunctionName) {
		final FunctionInfo function = FunctionManager.getFunctionManager(context).getFunctionInfo(fullFunctionName);

		// An unknown name only produces an info message, and the browser is not opened.
		if (function == null) {
			Messages.showInfoMessage(null, Language.getText("functions.not-found") + " : " + fullFunctionName);
		} else {
			showWindow();
			((SelectFunctionFrame)window).setSelectedFunction(function);
		}
	}
}
