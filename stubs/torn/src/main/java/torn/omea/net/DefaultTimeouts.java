// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.net;

/** 10 seconds to connect, 5 minutes for an answer. */
public class DefaultTimeouts implements Timeouts {
    public int getConnectTimeout() {
        return 10000;
    }

    public int getCallTimeout() {
        return 300000;
    }
}
