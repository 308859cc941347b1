// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.net;

import java.io.Serializable;

import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;

/**
 * The parts of the wire. Every connection is a socket carrying Java object streams (each end
 * creates and flushes its ObjectOutputStream first). The client's first object is a Header: for
 * the service SUBSCRIPTION, the authorization follows (answered with CONFIRMATION or a Throwable),
 * then the server pushes Notifications on it; for any other service, the conversation of a Call
 * follows. A Fault answer is a failure of the transport or the server, thrown by Call.listenTo.
 */
public final class CallParts {
    /** The answer that confirms a message. */
    public static final Object CONFIRMATION = "omea.confirmation";
    /** The service name of a client's subscription connection. */
    public static final String SUBSCRIPTION = "omea.subscription";

    private CallParts() {
    }

    /** Listens; returns on CONFIRMATION, throws an error answer or any other answer. */
    public static void listenForConfirmationOrError(Call call) throws OmeaException {
        Object answer = call.listenTo();
        if (answer instanceof Throwable)
            throw OmeaErrors.of((Throwable) answer);
        if (!CONFIRMATION.equals(answer))
            throw new OmeaException("Unexpected answer: " + answer);
    }

    /** First object on a connection: the service, and the session the client chose for itself. */
    public static final class Header implements Serializable {
        public final String service;
        public final String session;

        public Header(String service, String session) {
            this.service = service;
            this.session = session;
        }
    }

    /** Pushed by the server on the subscription: payload for the reader of service. */
    public static final class Notification implements Serializable {
        public final String service;
        public final Serializable payload;

        public Notification(String service, Serializable payload) {
            this.service = service;
            this.payload = payload;
        }
    }

    /** Answer of the server when the conversation itself failed (not a service's error value). */
    public static final class Fault implements Serializable {
        public final Throwable cause;

        public Fault(Throwable cause) {
            this.cause = cause;
        }
    }
}
