// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.Threads;

/**
 * The client side of the wire (see CallParts). Nothing is opened until the first call: then the
 * subscription connection is opened and authorized through the Delegate, and a thread reads the
 * notifications it carries. Each Call is a connection of its own, named by the client's session.
 */
public abstract class GenericClient implements Client {
    /** The owner's part of the subscription. */
    public interface Delegate {
        void subscriptionStarted();

        /** Authorization failed, or the subscription broke. */
        void subscriptionFailed(OmeaException e);

        /** Says the credentials on call: {instance, login, password}, or an empty array. */
        void authorization(Call call) throws OmeaException;
    }

    private final Delegate delegate;
    private final String session = UUID.randomUUID().toString();
    private final Map<String, NotificationConsumer> readers = new ConcurrentHashMap<>();
    private final Set<StreamCall> calls = ConcurrentHashMap.newKeySet();
    private volatile StreamCall subscription;
    private volatile boolean shut;

    protected GenericClient(Delegate delegate) {
        this.delegate = delegate;
    }

    /** A new connected socket to the server. */
    protected abstract Socket openSocket() throws IOException;

    public Call newCall(String service) throws OmeaException {
        subscribe();
        StreamCall call = open(service);
        calls.add(call);
        return call;
    }

    public void finishCall(Call call) {
        calls.remove(call);
        ((StreamCall) call).close();
    }

    public void shutdown() {
        StreamCall s;
        synchronized (this) {
            shut = true;
            s = subscription;
        }
        if (s != null)
            s.close();
        for (StreamCall c : calls)
            finishCall(c);
    }

    public boolean isOperating() {
        return !shut && subscription != null;
    }

    public void setReaderForService(String service, NotificationConsumer c) {
        if (c == null) {
            readers.remove(service);
            return;
        }
        readers.put(service, c);
        if (isOperating())
            c.subscriptionStarted();
    }

    private void subscribe() throws OmeaException {
        StreamCall s;
        synchronized (this) {
            if (shut)
                throw new OmeaException("The connection is shut down");
            if (subscription != null)
                return;
            s = open(CallParts.SUBSCRIPTION);
            try {
                delegate.authorization(s);
                CallParts.listenForConfirmationOrError(s);
                s.socket.setSoTimeout(0);
            } catch (OmeaException | IOException e) {
                s.close();
                OmeaException error = OmeaErrors.of(e);
                delegate.subscriptionFailed(error);
                throw error;
            }
            subscription = s;
        }
        Threads.startAsynchronous("Notifications " + session, true, () -> read(s));
        delegate.subscriptionStarted();
        for (NotificationConsumer c : readers.values())
            c.subscriptionStarted();
    }

    private void read(StreamCall s) {
        try {
            for (;;) {
                Object o = s.listenTo();
                if (!(o instanceof CallParts.Notification))
                    continue;
                CallParts.Notification n = (CallParts.Notification) o;
                NotificationConsumer c = readers.get(n.service);
                try {
                    if (c != null)
                        c.consumeNotification(n.payload);
                } catch (RuntimeException e) {
                    Logger.getLogger("torn.omea.net").log(Level.WARNING, "Notification of " + n.service, e);
                }
            }
        } catch (OmeaException e) {
            subscription = null;
            s.close();
            if (!shut)
                delegate.subscriptionFailed(e);
            for (NotificationConsumer c : readers.values())
                c.subscriptionStoped();
        }
    }

    private StreamCall open(String service) throws OmeaException {
        try {
            return new StreamCall(openSocket(), new CallParts.Header(service, session));
        } catch (IOException e) {
            throw new OmeaException("Cannot connect to the server: " + e.getMessage(), e);
        }
    }

    /** A connection carrying object streams. */
    static final class StreamCall implements Call {
        final Socket socket;
        private final ObjectOutputStream out;
        private ObjectInputStream in;

        StreamCall(Socket socket, CallParts.Header header) throws IOException {
            this.socket = socket;
            try {
                out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                out.writeObject(header);
                out.flush();
            } catch (IOException e) {
                socket.close();
                throw e;
            }
        }

        public synchronized void say(Object message) throws OmeaException {
            try {
                out.writeObject(message);
                out.flush();
                out.reset();
            } catch (IOException e) {
                throw new OmeaException("Connection failed: " + e.getMessage(), e);
            }
        }

        public synchronized Object listenTo() throws OmeaException {
            Object answer;
            try {
                if (in == null)
                    in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
                answer = in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new OmeaException("Connection failed: " + e.getMessage(), e);
            }
            if (answer instanceof CallParts.Fault)
                throw OmeaErrors.of(((CallParts.Fault) answer).cause);
            return answer;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }
}
