package palio.application.gui;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import torn.util.Disposable;
import torn.util.Disposables;

/**
 * Application-wide user interface set-up.
 */
public final class CommonUIManager{

	private CommonUIManager(){
	}

	/**
	 * Tool tip timing, and uncaught exceptions of any thread go to the log.
	 */
	public static void initGUI(){
		// Tool tips stay up for 15000 ms, that is 15 seconds.
		ToolTipManager.sharedInstance().setDismissDelay(15000);
		// Applies to every thread without a handler of its own, the event thread included.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
			public void uncaughtException(Thread thread, Throwable e){
				Logger.getLogger("palio.application").log(Level.SEVERE, "uncaught exception in " + thread.getName(), e);
			}
		});
	}

	/**
	 * Updates the component tree when the look and feel changes; with disposables, disposing them
	 * stops that.
	 */
	public static void installLookAndFeelHandler(final Component root, Disposables disposables){
		final PropertyChangeListener listener = new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent e){
				// Only look and feel switches trigger the update; other UIManager properties are
				// ignored.
				if("lookAndFeel".equals(e.getPropertyName())) SwingUtilities.updateComponentTreeUI(root);
			}
		};
		UIManager.addPropertyChangeListener(listener);
		// Without disposables the listener stays registered for good and keeps the root reachable.
		if(disposables != null) disposables.add(new Disposable(){
			public void dispose(){
				UIManager.removePropertyChangeListener(listener);
			}
		});
	}
}
