// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.net;

import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;

/** Calls of one question and one answer. */
public final class CallCases {
    /** The service that says who the client is authorized as. */
    public static final String SESSION_SERVICE = "omea.session";
    /** The question to SESSION_SERVICE; the answer is the user object, or a Throwable. */
    public static final String AUTHORIZED_USER = "omea.session.authorized-user";

    private static final int QUERY = 0, MESSAGE = 1, USER = 2;

    private CallCases() {
    }

    /** Says request to service; call() gives the answer as it is (also a Throwable). */
    public static <T> CallCase<T> query(Client client, String service, Object request) {
        return new CallCase<>(client, service, request, QUERY);
    }

    /** Says request to service; call() throws unless the answer is CallParts.CONFIRMATION. */
    public static CallCase<?> message(Client client, String service, Object request) {
        return new CallCase<>(client, service, request, MESSAGE);
    }

    /** call() gives the user the client is authorized as. */
    public static CallCase<Object> getAuthorizedUser(Client client) {
        return new CallCase<>(client, SESSION_SERVICE, AUTHORIZED_USER, USER);
    }

    /** A prepared call; each call() is one new conversation. */
    public static final class CallCase<T> {
        private final Client client;
        private final String service;
        private final Object request;
        private final int kind;

        private CallCase(Client client, String service, Object request, int kind) {
            this.client = client;
            this.service = service;
            this.request = request;
            this.kind = kind;
        }

        @SuppressWarnings("unchecked")
        public <R extends T> R call() throws OmeaException {
            Call call = client.newCall(service);
            try {
                call.say(request);
                if (kind == MESSAGE) {
                    CallParts.listenForConfirmationOrError(call);
                    return null;
                }
                Object answer = call.listenTo();
                if (kind == USER && answer instanceof Throwable)
                    throw OmeaErrors.of((Throwable) answer);
                return (R) answer;
            } finally {
                client.finishCall(call);
            }
        }
    }
}
