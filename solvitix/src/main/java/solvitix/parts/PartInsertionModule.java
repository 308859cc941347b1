/*
 * Common base for the insert-part actions. Invoking the action creates the subclass's selection
 * window on first use, re-registers this module as its delegate and shows it. The window reports
 * the chosen object back through objectSelected, which turns it into text with the subclass's
 * toString and inserts it into the target editor. One window per module is kept in the window
 * field and reused on later invocations.
 */
package solvitix.parts;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.delegate.SelectionDelegate;
import torn.omea.framework.core.OmeaObjectId;

public abstract class PartInsertionModule extends AbstractAction implements SelectionDelegate {
	protected final Session context;
	protected final TextInsertable targetEditor;
	protected Window window;

	public PartInsertionModule(final Session context, final TextInsertable targetEditor) {
		this.context = context;
		this.targetEditor = targetEditor;
	}

	/**
	 * If the editor refuses insertion, only a message parented to the selection window is shown; a
	 * null result from toString skips insertion silently.
	 */
	public void objectSelected(final Object object) {
		if (!targetEditor.canInsert()) {
			Messages.showInfoMessage(window, Language.getText("objects.insert-part.cannot-insert"));
		} else {
			final String insertedText = toString(object);
			if (insertedText != null) {
				targetEditor.insertText(insertedText);

				// After insertion the editor's window is brought to the front, above the selection
				// window.
				final Window editorWindow = getTargetEditorWindow();
				if (editorWindow != null) {
					editorWindow.toFront();
				}
			}
		}
	}
	protected Window getTargetEditorWindow() {
		// An editor that is itself a window is used directly; otherwise the window holding its
		// pane is looked up, and if none is found, no window is brought forward.
		if (targetEditor instanceof Window) {
			return (Window)targetEditor;
		} else {
			return SwingUtilities.windowForComponent(targetEditor.getPane());
		}
	}
	public void actionPerformed(final ActionEvent e) {
		// A disabled action does nothing, even when called directly.
		if (!isEnabled()) {
			return;
		}
		showWindow();
	}
	protected void showWindow() {
		if (window == null) {
			window = createWindow();
		}
		// prepareWindow runs on every show, not only on creation, so subclasses reattach the
		// delegate each time the window opens.
		prepareWindow(window);
		window.setVisible(true);
	}
	protected void handleDefaultSelection(final Window window, final OmeaObjectId id) {
	}
	protected abstract String toString(final Object object);
	protected abstract Window createWindow();
	protected abstract void prepareWindow(final Window window);
}
