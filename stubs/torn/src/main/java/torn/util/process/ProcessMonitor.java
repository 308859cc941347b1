// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util.process;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs a process on a worker thread. If it still runs after the delay, a modal wait dialog (title,
 * text, stop button) is shown until it ends; the stop button calls stopProcess.
 */
public class ProcessMonitor {
    private final int delay;
    private final Runnable process;
    private String title = "Please wait";
    private String text = "Working...";
    private String stopText = "Stop";
    private Frame parent;
    private Thread worker;
    private JDialog dialog;
    private boolean finished;

    public ProcessMonitor(int delayMillis, Runnable process) {
        this.delay = delayMillis;
        this.process = process;
    }

    public void setWaitDialogTitle(String title) {
        this.title = title;
    }

    public void setWaitDialogText(String text) {
        this.text = text;
    }

    public void setWaitDialogParent(Frame parent) {
        this.parent = parent;
    }

    public void setWaitDialogStopButtonText(String text) {
        stopText = text;
    }

    /** Asks the running process to stop; by default interrupts its thread. */
    protected void stopProcess(Thread runningProcess) {
        runningProcess.interrupt();
    }

    /** Starts the process and returns at once. */
    public void start() {
        worker = new Thread(() -> {
            try {
                process.run();
            } finally {
                SwingUtilities.invokeLater(this::finish);
            }
        }, "ProcessMonitor");
        worker.setDaemon(true);
        Timer timer = new Timer(delay, e -> showDialog());
        timer.setRepeats(false);
        worker.start();
        timer.start();
    }

    private void finish() {
        finished = true;
        if (dialog != null)
            dialog.dispose();
    }

    private void showDialog() {
        if (finished)
            return;
        dialog = new JDialog(parent, title, true);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JButton stop = new JButton(stopText);
        stop.addActionListener(e -> {
            stop.setEnabled(false);
            stopProcess(worker);
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(stop);
        JPanel pane = new JPanel(new BorderLayout(0, 8));
        pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pane.add(new JLabel(text), BorderLayout.NORTH);
        pane.add(bar, BorderLayout.CENTER);
        pane.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(pane);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
}
