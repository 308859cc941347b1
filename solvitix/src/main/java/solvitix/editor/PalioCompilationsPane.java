/*
 * A Swing panel that compiles the edited object's code on the server and lists the compiler's
 * messages, and it jumps to a message's position when that message is double-clicked. compile()
 * cancels any run still in flight and clears the list. It then reads the code from the object's
 * "DOCUMENT" content and starts a background process whose results replace the list on the GUI
 * thread. Each log line becomes a Message that parses its own line, column and text, and
 * resolveCaretLocation turns that line and column into a text offset for the caret.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Scanner;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonList;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.editor.context.EditContext;
import torn.gui.CollectionListModel;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.Selector;
import torn.omea.utils.BackgroundProcess;
import torn.util.VetoException;

public class PalioCompilationsPane extends JPanel
{
	/**
	 * Holds plain status strings (progress, success, failure) as well as Message items; only
	 * Message rows react to a double-click.
	 */
	private final CollectionListModel messages = new CollectionListModel();
	private final CommonList messagesControl = new CommonList(messages);
	
	private final Session project;
	private final EditContext context;
	private final ObjectContentEditor.TextEditor editor;
	/**
	 * The compilation still running, if any; a new compile() cancels it so its late results cannot
	 * overwrite the newer list.
	 */
	private BackgroundProcess lastProcess = null;

	public PalioCompilationsPane(final Session project, final Selector objectSelector, final EditContext context, final ObjectContentEditor.TextEditor editor)
	{
		super(new BorderLayout());
		
		this.project = project;
		this.context = context;
		this.editor = editor;
		
		this.add(new JScrollPane(messagesControl),BorderLayout.CENTER);
		
		messagesControl.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				if (event.getClickCount() != 2) return;
				final int selectedIndex = messagesControl.getSelectedIndex();
				if (selectedIndex == -1) return;
				final Object o = messages.get(selectedIndex);
				// Status strings are not Message objects, so double-clicking them does nothing.
				if (o instanceof Message) {
					final Message message = (Message)o;
					if (message.object == null) return;  // zprava bez objektu, neni kam skocit
					try
					{
						// A VetoException here skips the caret move entirely, so the caret is
						// moved only after the object switch has succeeded.
						objectSelector.setSelectedItem(message.object);
						// Switching objects queues the restore of the object's saved caret, so the
						// move to the message is queued after it, against the switched text.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// This yields -1 when the text has fewer lines than message.line,
								// and then the caret is left where it is.
								final int position = resolveCaretLocation(editor.getText(), message.line, message.column);
								if (position != -1) editor.moveCaretTo(position);  // beru na to riziko ze to byla jina veta, nez se hlasilo
							}
						});
					}
					catch (VetoException e)
					{
						// uzivatel odmitl prepnout editovany objekt, zustavame na miste
					}
				}
			}
		});

	}

	public void compile()
	{
		/** GUI part */
		if (lastProcess != null) lastProcess.cancel();

		final OmeaObjectId object = (OmeaObjectId)editor.getEditedItem();
		final String palioCode;

		// The list is cleared before the null and empty checks, so old messages disappear even
		// when nothing gets compiled.
		messages.clear();
		if (object == null) return;
		palioCode = ((DocumentContent)context.getEditedContent(object, "DOCUMENT")).getTag();
		// Empty code starts no process and leaves the list empty.
		if (palioCode == null || palioCode.length() == 0) return;
		messages.add(Language.getText("objects.compiler.progress"));

		/** parse work */
		lastProcess = new MonitoredBackgroundProcess("Background palio code compilation", false, this, Language.getText("objects.compiler.progress")) 
		{
			public void performProcess() throws CanceledException 
			{
				try {
					final String[] logs = project.getCompilationLog(palioCode);
					// Checked after the blocking call, so a run cancelled meanwhile never touches
					// the list.
					if (isCanceled()) throw new CanceledException();
					executeGUI_ifNotCancelled(new Runnable() { public void run() {
						messages.clear();
						// An empty log array is the only case reported as a successful
						// compilation.
						if (logs.length == 0) {
							messages.add(Language.getText("objects.compiler.successful"));
						} else {
							for(String s : logs) 
							{
								// Here object is never null (see the check above), so Message
								// skips reading an object id from the text and parses only line,
								// column and text.
								messages.add(new Message(s, object));  // all messages belong to the compiled object
							}
						}}});
				} catch (OmeaException e) {
					if (isCanceled()) throw new CanceledException();
					executeGUI_ifNotCancelled(new Runnable() { public void run() {
						messages.clear();
						messages.add(Language.getText("objects.compiler.failed"));
						Messages.showErrorMessage(e);
					}});
				}
			}
		};
		lastProcess.start();
	}

	public static int resolveCaretLocation(String text, int line, int column)
	{
		int position = -1;
		while(line > 1)
		{
			position = text.indexOf('\n', position+1);
			if (position == -1) return -1;
			--line;
		}
		// After the loop, position is the newline that ends the previous line, or -1 when line is
		// 1 or less.
		return Math.min(position + column, text.length());  // never past the end of the text
	}
	
	/**
	 * An inner class because it needs project to look up object ids from the "objects" pool.
	 */
	private class Message
	{
		private OmeaObjectId object;  // null, if the message does not relate to a known Palio object
		/**
		 * Line and column stay 0 when the text holds no integer for them.
		 */
		private int line;
		private int column;
		private String message;

		public Message(String text, OmeaObjectId object)
		{
			// The text is split on whitespace, so a number glued to punctuation, such as "5:", is
			// not read as an int and is skipped.
			final Scanner scanner = new Scanner(text);
			if (object != null) this.object = object;
				else {
					while(scanner.hasNext() && !scanner.hasNextLong()) scanner.next();
					// Only when no object is given: the first long in the text is taken as the
					// object's key.
					if (scanner.hasNextLong()) this.object = ((SimplePool)project.palio().pool("objects")).getObjectId(scanner.nextLong());
				}
			while(scanner.hasNext() && !scanner.hasNextInt()) scanner.next();
			if (scanner.hasNextInt()) line = scanner.nextInt();
			while(scanner.hasNext() && !scanner.hasNextInt()) scanner.next();
			if (scanner.hasNextInt()) column = scanner.nextInt();
			scanner.skip("[^:]*:\\s*");
			// Switching the delimiter makes next() return the rest of the current line, spaces
			// included.
			scanner.useDelimiter("\n");
			message = scanner.next();
		}

		public String toString() {
			return  ((object == null) ? Language.getText("objects.compiler.unknown-object") : "$*" + object.toString()) + " (" + line + ", " + column + ") : " + message;
		}
	}
}
