/*
 * Shows Swing message, confirmation and option dialogs from any thread by routing each one through
 * onEventThread. confirm and showOptionDialog block the caller until the answer is in and pass it
 * out through a one-element array. The plain messages and error dialogs are queued and return at
 * once. showErrorMessage turns the throwable into text with ErrorTranslator and logs it, and its
 * Details button shows the stack trace. showTransferErrors applies the same reporting to every
 * failure of an ObjectTransferModel.
 */
package palio.application.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;

/**
 * Message dialogs, callable from any thread: the ones returning an answer wait for it, the others
 * are shown later on the event thread. Errors with a throwable are also logged.
 */
public final class Messages{

	private static final Logger logger = Logger.getLogger("palio.application.messages");

	private Messages(){
	}

	public static boolean confirm(final Component parent, final String message){
		// A one-element array lets the anonymous Runnable hand the answer back, since captured
		// locals must be final.
		final int[] answer = new int[1];
		onEventThread(new Runnable(){
			public void run(){
				answer[0] = JOptionPane.showConfirmDialog(owner(parent), message,
					CommonsLanguage.getText("generics.confirmation"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			}
		}, true);
		// No, or closing the dialog, gives false.
		return answer[0] == JOptionPane.YES_OPTION;
	}

	/**
	 * @return the index of the chosen option, -1 when the dialog was closed
	 */
	public static int showOptionDialog(final Component parent, final String message, final String title, final Object[] options){
		final int[] answer = new int[1];
		onEventThread(new Runnable(){
			public void run(){
				// options needs at least one entry, as the first one is the default button;
				// closing the dialog gives JOptionPane.CLOSED_OPTION, which is -1.
				answer[0] = JOptionPane.showOptionDialog(owner(parent), message, title, JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			}
		}, true);
		return answer[0];
	}

	public static void showErrorMessage(Throwable t){
		showErrorMessage(null, t);
	}

	public static void showErrorMessage(String message){
		show(null, message, CommonsLanguage.getText("generics.error"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * @param message shown above the explanation of t; may be null
	 */
	public static void showErrorMessage(final String message, final Throwable t){
		final String explanation = ErrorTranslator.getErrorMessage(t);
		final String text = message == null ? explanation : message + "\n" + explanation;
		// The text is logged before the dialog is queued; a null t gets ErrorTranslator's
		// unknown-error text and is logged without a trace.
		logger.log(Level.WARNING, text, t);
		onEventThread(new Runnable(){
			public void run(){
				Object[] options = { CommonsLanguage.getText("generics.ok"), CommonsLanguage.getText("generics.details") };
				Component owner = owner(null);
				String title = CommonsLanguage.getText("generics.error");
				// Index 1 is the Details button; OK, closing the dialog (-1) or a null throwable
				// ends here, since there is then no trace to show.
				if(JOptionPane.showOptionDialog(owner, text, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
						null, options, options[0]) != 1 || t == null) return;

				StringWriter trace = new StringWriter();
				t.printStackTrace(new PrintWriter(trace));
				JTextArea area = new JTextArea(trace.toString());
				area.setEditable(false);
				// Putting the caret at 0 keeps the view on the first line of the trace.
				area.setCaretPosition(0);
				JScrollPane pane = new JScrollPane(area);
				// A fixed preferred size of 600 by 300 pixels makes a long trace scroll, instead
				// of growing the dialog to the size of the text.
				pane.setPreferredSize(new Dimension(600, 300));
				JOptionPane.showMessageDialog(owner, pane, title, JOptionPane.ERROR_MESSAGE);
			}
		}, false);
	}

	public static void showInfoMessage(Component parent, String message){
		show(parent, message, CommonsLanguage.getText("generics.information"), JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarningMessage(Component parent, String message){
		show(parent, message, CommonsLanguage.getText("generics.warning"), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Shows an error, parented to pane, each time the transfer fails.
	 */
	public static void showTransferErrors(final Component pane, ObjectTransferModel transfer){
		transfer.addObjectTransferListener(new ObjectTransferListener(){
			public void transferStateChanged(ObjectTransferModel source, ObjectTransferState state){
			}
			public void transferFailed(ObjectTransferModel source, Exception e){
				// show works from any thread, so the dialog reaches the event thread whichever
				// thread reports the failure.
				logger.log(Level.WARNING, "transfer failed", e);
				show(pane, CommonsLanguage.getText("transfer.error", ErrorTranslator.getErrorMessage(e)),
					CommonsLanguage.getText("generics.error"), JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	private static void show(final Component parent, final Object message, final String title, final int type){
		onEventThread(new Runnable(){
			public void run(){
				JOptionPane.showMessageDialog(owner(parent), message, title, type);
			}
		}, false);
	}

	/**
	 * A missing parent means the active window.
	 */
	private static Component owner(Component parent){
		// getActiveWindow gives null when no window of this application is active, and JOptionPane
		// then uses its shared default frame.
		return parent != null ? parent : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}

	private static void onEventThread(Runnable task, boolean wait){
		// On the event thread the task runs directly, since invokeAndWait called there throws an
		// Error.
		if(SwingUtilities.isEventDispatchThread()) task.run();
		else if(!wait) SwingUtilities.invokeLater(task);
		else{
			try{
				SwingUtilities.invokeAndWait(task);
			}catch(InterruptedException e){
				// Restores the interrupt flag for the caller, which then returns without waiting
				// any longer.
				Thread.currentThread().interrupt();
			}catch(InvocationTargetException e){
				// An exception from inside the dialog task reaches the caller unwrapped from
				// invokeAndWait's InvocationTargetException.
				throw new RuntimeException(e.getCause());
			}
		}
	}
}
