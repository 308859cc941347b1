// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.net;

/** Timeouts of a client's connections, in milliseconds (0 waits without limit). */
public interface Timeouts {
    int getConnectTimeout();

    /** The longest wait for an answer in a call. */
    int getCallTimeout();
}
