package palio.application.util;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import torn.omea.utils.BackgroundProcess;

/**
 * A background process with a progress bar from minimum to maximum, set from the process with
 * setProgress, and a Cancel button.
 */
public abstract class MonitoredBackgroundProcess2 extends BackgroundProcess{

	private final JProgressBar progressBar;
	private final ProcessIndicator indicator;

	public MonitoredBackgroundProcess2(String threadName, Component parent, String message, int minimum, int maximum){
		super(threadName);
		progressBar = new JProgressBar(minimum, maximum);
		// The bar shows its percentage as text.
		progressBar.setStringPainted(true);
		indicator = new ProcessIndicator(parent, message, progressBar, new Runnable(){
			public void run(){
				cancel();
			}
		});
	}

	/**
	 * Callable from any thread.
	 */
	protected void setProgress(final int value){
		// The bar is updated on the event thread, so worker threads may call this.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				progressBar.setValue(value);
			}
		});
	}

	public void start(){
		indicator.start();
		// The thread is not a daemon, so a running process keeps the JVM alive.
		MonitoredBackgroundProcess.run(this, getName(), false, indicator);
	}

	public void cancel(){
		super.cancel();
		indicator.finish();
	}
}
