// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

/** One conversation with a service: each message said gets one answer. */
public interface Call {
    void say(Object message) throws OmeaException;

    /**
     * Waits for the next answer. A failure of the connection or of the server's side of it is
     * thrown; an error the service answers with is returned as a value (a Throwable).
     */
    Object listenTo() throws OmeaException;
}
