package palio.application.session;

import java.awt.Frame;
import java.awt.Image;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import palio.application.util.CommonsLanguage;
import palio.application.util.ErrorTranslator;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Client;
import torn.stdframe.LoginDialog;
import torn.util.process.ProcessMonitor;

/**
 * One login: the login dialog, then the attempt in the background under a process monitor. For
 * every attempt the hooks run in this order: createSession and initializeSession on the worker
 * thread, showErrorMessage if it failed, then loginAttemptFinished on the event thread, where
 * getSession() is the client of a successful attempt and null otherwise.
 */
public abstract class LoginProcess{

	private final boolean retryOnFailure;
	private final boolean showErrors;
	private final Frame parent;
	private String loginDialogTitle = CommonsLanguage.getText("login.title");
	private Image loginDialogIcon;
	private LoginDialog dialog;
	/**
	 * Volatile because attempt writes it on a worker thread and the event thread reads it.
	 */
	private volatile Client session;

	/**
	 * @param retryOnFailure whether the dialog comes back after a failed attempt
	 * @param showErrors whether the user is shown why an attempt failed
	 * @param parent owner of the dialogs, may be null
	 */
	public LoginProcess(boolean retryOnFailure, boolean showErrors, Frame parent){
		this.retryOnFailure = retryOnFailure;
		this.showErrors = showErrors;
		this.parent = parent;
	}

	protected abstract Client createSession(String login, String password);

	/**
	 * First use of the new client, e.g. asking who is logged in; a failure refuses the login.
	 */
	protected abstract void initializeSession(Client client) throws OmeaException;

	protected abstract void showErrorMessage(Exception cause);

	protected abstract void loginAttemptFinished();

	protected LoginDialog createLoginDialog(){
		LoginDialog loginDialog = new LoginDialog(parent);
		loginDialog.setTitle(loginDialogTitle);
		if(loginDialogIcon != null) loginDialog.setIconImage(loginDialogIcon);
		return loginDialog;
	}

	protected ProcessMonitor createLoginMonitor(Runnable process){
		ProcessMonitor monitor = new ProcessMonitor(500, process);
		monitor.setWaitDialogTitle(loginDialogTitle);
		monitor.setWaitDialogText(CommonsLanguage.getText("login.connecting"));
		monitor.setWaitDialogStopButtonText(CommonsLanguage.getText("generics.cancel"));
		monitor.setWaitDialogParent(parent);
		return monitor;
	}

	/**
	 * The client of the last successful attempt, or null.
	 */
	public Client getSession(){
		return session;
	}

	public String getLoginDialogTitle(){
		return loginDialogTitle;
	}

	public void setLoginDialogTitle(String title){
		loginDialogTitle = title;
	}

	public void setLoginDialogIcon(Image icon){
		loginDialogIcon = icon;
	}

	/**
	 * Shows the dialog on the event thread; returns at once when called from another thread.
	 */
	public void start(){
		// Reposts itself so that the dialog is created and used only on the event thread.
		if(!SwingUtilities.isEventDispatchThread()){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					start();
				}
			});
			return;
		}
		dialog = createLoginDialog();
		ask();
	}

	private void ask(){
		dialog.show();
		// A cancelled dialog ends the process with no hook called.
		if(!dialog.isConfirmed()) return;
		final String login = dialog.getLogin();
		final String password = dialog.getPassword();
		createLoginMonitor(new Runnable(){
			public void run(){
				attempt(login, password);
			}
		}).start();
	}

	private void attempt(String login, String password){
		// Cleared first so that a retry never reports the client of an earlier attempt.
		session = null;
		Client client = null;
		Exception error = null;
		try{
			client = createSession(login, password);
			initializeSession(client);
			// Set only after initializeSession succeeds, so a refused login never exposes the
			// client.
			session = client;
		}catch(Exception e){
			error = e;
			// A client that was made but refused is shut down before showErrorMessage; if
			// createSession failed, there is nothing to shut down.
			if(client != null) client.shutdown();
			showErrorMessage(e);
		}
		// Final copy for the runnable below.
		final Exception failure = error;
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				// On a retry the dialog is kept so that ask can show it again.
				if(failure == null || !retryOnFailure) dialog.dispose();
				if(failure != null && showErrors){
					JOptionPane.showMessageDialog(parent,
						CommonsLanguage.getText("login.failed", ErrorTranslator.getErrorMessage(failure)),
						loginDialogTitle, JOptionPane.ERROR_MESSAGE);
				}
				// Runs after the modal error message is closed and before the dialog comes back.
				loginAttemptFinished();
				// Repeats until an attempt succeeds or the user cancels.
				if(failure != null && retryOnFailure) ask();
			}
		});
	}
}
