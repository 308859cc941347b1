/*
 * Shows the user that a background process is running and lets them stop it. start and finish each
 * queue their work on the event thread, so they take effect in the order they are called; a finish
 * queued before start's work runs makes start do nothing. In between, a wait cursor sits on the
 * component's window, and a one-shot 500 ms timer opens an undecorated dialog whose Cancel button
 * runs the canceller. finished, window, dialog and timer are touched only on the event thread,
 * where the timer's action also runs.
 */
package palio.application.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * What the user sees of a running background process: a wait cursor over the component's window
 * and, after half a second, a small window with the message, an optional progress bar and a
 * Cancel button. Every change is queued on the event thread in call order.
 */
final class ProcessIndicator{

	private final Component component;
	private final String message;
	private final JProgressBar progressBar;
	private final Runnable canceller;
	private Window window;
	private JDialog dialog;
	private Timer timer;
	private boolean finished = false;

	ProcessIndicator(Component component, String message, JProgressBar progressBar, Runnable canceller){
		this.component = component;
		this.message = message;
		this.progressBar = progressBar;
		this.canceller = canceller;
	}

	void start(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				if(finished) return;
				// The component may be null (no cursor, and a dialog without owner) or a Window
				// itself; otherwise its enclosing window, which is null while it sits in none.
				window = component == null ? null : component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
				if(window != null) window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				timer = new Timer(500, new ActionListener(){
					public void actionPerformed(ActionEvent e){
						showDialog();
					}
				});
				timer.setRepeats(false);
				timer.start();
			}
		});
	}

	void finish(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				// Guards against a second finish, such as Cancel followed by the process thread's
				// own finish in its finally block.
				if(finished) return;
				finished = true;
				if(timer != null) timer.stop();
				// A null cursor makes the window inherit its parent's cursor again, undoing the
				// wait cursor.
				if(window != null) window.setCursor(null);
				if(dialog != null) dialog.dispose();
			}
		});
	}

	private void showDialog(){
		// No dialog after finish, or if the component stopped showing during the delay; a null
		// component always gets the dialog.
		if(finished || component != null && !component.isShowing()) return;
		dialog = new JDialog(window);
		dialog.setUndecorated(true);
		JPanel pane = new JPanel(new BorderLayout(6, 6));
		pane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
		pane.add(new JLabel(message), BorderLayout.NORTH);
		if(progressBar != null) pane.add(progressBar, BorderLayout.CENTER);
		JButton cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				canceller.run();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(cancel);
		pane.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(pane);
		dialog.pack();
		// Centred over the component, or on the screen when the component is null.
		dialog.setLocationRelativeTo(component);
		dialog.setVisible(true);
	}
}
