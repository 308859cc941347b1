// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.utils;

/** Starting of worker threads. */
public final class Threads {
    private Threads() {
    }

    public static Thread startAsynchronous(String name, boolean daemon, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(daemon);
        t.start();
        return t;
    }

    public static Thread startAsynchronous(boolean daemon, Runnable r) {
        return startAsynchronous("Asynchronous task", daemon, r);
    }
}
