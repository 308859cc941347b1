// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/** Work on a thread of its own that can be cancelled; its results go to the GUI thread. */
public abstract class BackgroundProcess {
    /** Thrown by performProcess to stop quietly. */
    public static class CanceledException extends Exception {
    }

    private final String name;
    private final boolean daemon;
    private volatile boolean canceled;

    public BackgroundProcess(String name) {
        this(name, false);
    }

    public BackgroundProcess(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    public abstract void performProcess() throws CanceledException;

    public String getName() {
        return name;
    }

    /** Runs performProcess on a new thread named after the process. */
    public void start() {
        Threads.startAsynchronous(name, daemon, () -> {
            try {
                performProcess();
            } catch (CanceledException e) {
                // stopped on request
            } catch (RuntimeException e) {
                Logger.getLogger("torn.omea.utils").log(Level.SEVERE, name + " failed", e);
            }
        });
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Runs r on the GUI thread unless the process is cancelled by then. */
    protected void executeGUI_ifNotCancelled(Runnable r) {
        SwingUtilities.invokeLater(() -> {
            if (!canceled)
                r.run();
        });
    }

    protected void executeGUI_anyway(Runnable r) {
        SwingUtilities.invokeLater(r);
    }
}
