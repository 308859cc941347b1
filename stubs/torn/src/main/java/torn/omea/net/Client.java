// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

/** A connection to the server. */
public interface Client {
    /** Opens a conversation with service; the first use of a client also authorizes it. */
    Call newCall(String service) throws OmeaException;

    void finishCall(Call call);

    /** Closes every connection; the client can't be used any more. */
    void shutdown();

    /** Not shut down, and the subscription (authorized, carrying notifications) is alive. */
    boolean isOperating();

    /** c gets the notifications of service from now on; null removes the reader. */
    void setReaderForService(String service, NotificationConsumer c);
}
