/*
 * A Swing panel that runs the edited object on the server through the Session. Both entry points
 * first require that the object has been saved: the user is asked to confirm, the changes are
 * saved, and a storage error is shown and stops the run. execute() runs a cancellable monitored
 * process and shows the returned result text in the area. executeBackground() starts an
 * unmonitored process whose result is not shown, and it only logs failures. Only execute() records
 * its process in lastProcess.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import solvitix.project.Session;
import solvitix.util.DesignerLogger;
import solvitix.util.Language;

import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.BackgroundProcess;

public class PalioExecutionPane extends JPanel
{
	private final JTextArea responseArea = new JTextArea();
	private final Session project;
	private final EditContext context;
	private final ObjectContentEditor.TextEditor editor;
	/**
	 * Set only by execute(); background executions are not kept here and are never cancelled.
	 */
	private BackgroundProcess lastProcess = null;

	public PalioExecutionPane(Session project, EditContext context, ObjectContentEditor.TextEditor editor)
	{
		super(new BorderLayout());
		this.project = project;
		this.context = context;
		this.editor = editor;
		this.add(new JScrollPane(responseArea),BorderLayout.CENTER);
	}

	public void executeBackground()
	{
		final OmeaObjectId object = (OmeaObjectId)editor.getEditedItem();
		if (object == null) return;
		// Execution is given only the object's key, not the editor text, so unsaved edits are
		// saved first; declining the prompt starts nothing.
		if (context.isItemModified(object))
		{
			if (!Messages.confirm(this, Language.getText("objects.executor.need-save"))) return;
			try
			{
				context.saveChanges(object);
			} 
			catch (final StorageException e)
			{
				Messages.showErrorMessage(e);
				return;
			}
		}

		// Not stored anywhere, so repeated calls can run several executions at once.
		new BackgroundProcess("Background palio code execution") {
				public void performProcess() throws CanceledException {
					try {
						// Assumes the edited id is a SimplePool.Id whose key is a Long.
						project.startExecution((Long)((SimplePool.Id)object).getKey());
					} catch (OmeaException e) {
						DesignerLogger.getLogger("solvitix.services.executor").log(Level.SEVERE, "cannot-execute-object", e);
					}
				}
			}.start();
	}

	public void execute()
	{
		/** GUI part */
		if (lastProcess != null) lastProcess.cancel();

		final OmeaObjectId object = (OmeaObjectId)editor.getEditedItem();

		// Cleared before the null check, so the previous result vanishes even when nothing is run.
		responseArea.setText("");
		if (object == null) return;
		if (context.isItemModified(object))
		{
			if (!Messages.confirm(this, Language.getText("objects.executor.need-save"))) return;
			try
			{
				context.saveChanges(object);
			} 
			catch (final StorageException e)
			{
				Messages.showErrorMessage(e);
				return;
			}
		}
		responseArea.setText(Language.getText("objects.executor.progress"));

		/** execution work */
		lastProcess = new MonitoredBackgroundProcess("Palio code execution", false, this, Language.getText("objects.executor.progress")) 
				{
					public void performProcess() throws CanceledException 
					{
						try {
							final String logs = project.getExecutionResult((Long)((SimplePool.Id)object).getKey());
							// Checked after the blocking call, so a run replaced by a newer
							// execute() leaves the area alone.
							if (isCanceled()) throw new CanceledException();
							executeGUI_ifNotCancelled(new Runnable() { public void run() {
								responseArea.setText(logs);
							}});
						} catch (OmeaException e) {
							if (isCanceled()) throw new CanceledException();
							executeGUI_ifNotCancelled(new Runnable() { public void run() {
								// On failure the area is emptied, replacing the progress text, and
								// the error is shown in a dialog.
								responseArea.setText("");
								Messages.showErrorMessage(e);
							}});
						}
					}
				};
		lastProcess.start();
	}

}
