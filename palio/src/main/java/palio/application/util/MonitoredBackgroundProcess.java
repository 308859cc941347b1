package palio.application.util;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import torn.omea.utils.BackgroundProcess;

/**
 * A background process that shows the user it is running over the given component and lets
 * them cancel it.
 */
public abstract class MonitoredBackgroundProcess extends BackgroundProcess{

	private final boolean daemon;
	private final ProcessIndicator indicator;

	/**
	 * @param daemon whether the process's thread is a daemon thread
	 */
	public MonitoredBackgroundProcess(String threadName, boolean daemon, Component monitoredComponent, String message){
		super(threadName);
		this.daemon = daemon;
		// The indicator's cancel request cancels the process.
		this.indicator = new ProcessIndicator(monitoredComponent, message, null, new Runnable(){
			public void run(){
				cancel();
			}
		});
	}

	public void start(){
		// The indicator is started before the thread, so the thread's finish can't come before its
		// start.
		indicator.start();
		run(this, getName(), daemon, indicator);
	}

	public void cancel(){
		super.cancel();
		// The indicator is finished here and again when the thread ends, so finish can run twice.
		indicator.finish();
	}

	/**
	 * Runs the process on a thread of its own and ends the indicator when it stops.
	 */
	static void run(final BackgroundProcess process, String name, boolean daemon, final ProcessIndicator indicator){
		Thread thread = new Thread(name){
			public void run(){
				try{
					process.performProcess();
				}catch(CanceledException e){
					// stopped on request
				}catch(RuntimeException e){
					// A runtime failure is only logged. The user just sees the indicator close.
					Logger.getLogger("palio.application.util").log(Level.SEVERE, getName() + " failed", e);
				}finally{
					// The finally ensures the indicator always closes, whatever ends the process.
					indicator.finish();
				}
			}
		};
		thread.setDaemon(daemon);
		thread.start();
	}
}
