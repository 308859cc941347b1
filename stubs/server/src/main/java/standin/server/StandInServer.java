// Stand-in for the application server, which can't be had: it plays the server on this machine only.
package standin.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import palio.services.users.AdminUser;
import palio.services.users.PalioUser;

import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.net.CallParts;

/**
 * The server stand-in: the instances and users of a seed file (see Seed), everything else held in
 * memory and computed from what clients send. It speaks the wire of torn.omea.net (see CallParts):
 * a subscription connection authorizes a client's session and carries the notifications pushed to
 * it; every other connection is one Call to a service, answered by Services.
 * <p>
 * Start: {@code java standin.server.StandInServer [PORT [SEED-FILE]]} (port 5465, the shipped seed).
 */
public class StandInServer {
    static final String[] OBJECT_SERVICES = { "palio.designer.sql", "palio.admin.sql", "palio.versioner.sql",
        "palio.versioner.source.sql" };

    final Seed seed;
    final Map<String, Instance> instances = new LinkedHashMap<>();
    private final Map<String, Peer> peers = new ConcurrentHashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Services services = new Services(this);
    private final int port;
    private ServerSocket server;

    /** @param port 0 for a free port (see getPort after start) */
    public StandInServer(int port, Reader seed) throws IOException {
        this.port = port;
        this.seed = Seed.read(seed);
        try {
            for (Seed.InstanceSeed i : this.seed.instances)
                instances.put(i.name, new Instance(i));
        } catch (OmeaException e) {
            throw new IOException(e.getMessage(), e);
        }
        for (Seed.InstanceSeed i : this.seed.instances)
            if (i.source != null)
                instances.get(i.name).versionerSource = instances.get(i.source).versioner;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5465;
        Reader seed = args.length > 1 ? new FileReader(args[1]) : Seed.defaultSeed();
        StandInServer s = new StandInServer(port, seed);
        s.start();
        System.out.println("Server stand-in listening on port " + s.getPort() + ", instances " + s.instances.keySet());
    }

    public synchronized void start() throws IOException {
        server = new ServerSocket(port);
        Thread t = new Thread(this::accept, "Server stand-in " + server.getLocalPort());
        t.start();
    }

    /** The port listened to (the one chosen when 0 was given). */
    public synchronized int getPort() {
        return server != null ? server.getLocalPort() : port;
    }

    public synchronized void stop() {
        try {
            if (server != null)
                server.close();
        } catch (IOException e) {
            // closed anyway
        }
        for (Socket s : sockets)
            close(s);
    }

    private void accept() {
        try {
            for (;;) {
                Socket s = server.accept();
                sockets.add(s);
                Thread t = new Thread(() -> serve(s), "Server stand-in connection");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // server socket closed: stopped
        }
    }

    private void serve(Socket s) {
        Peer subscribed = null;
        try {
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
            out.flush();
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
            CallParts.Header h = (CallParts.Header) in.readObject();
            if (CallParts.SUBSCRIPTION.equals(h.service)) {
                subscribed = subscribe(h.session, in.readObject(), out);
                while (subscribed != null)
                    in.readObject(); // nothing comes: waits for the client to close
                return;
            }
            Peer who = peers.get(h.session);
            Services.Conversation c;
            try {
                c = services.open(h.service, who);
            } catch (OmeaException e) {
                write(out, new CallParts.Fault(e));
                return;
            }
            for (;;) {
                Object request = in.readObject();
                Object reply;
                try {
                    reply = c.answer(request);
                } catch (OmeaException | RuntimeException | IOException e) {
                    reply = e instanceof OmeaException ? e : new OmeaException(e.toString(), e);
                }
                write(out, reply);
            }
        } catch (IOException | ClassNotFoundException e) {
            // the client closed the connection
        } finally {
            if (subscribed != null)
                peers.remove(subscribed.session, subscribed);
            sockets.remove(s);
            close(s);
        }
    }

    /** Authorizes a session: {instance, login, password}, or an empty array for anonymous. */
    private Peer subscribe(String session, Object credentials, ObjectOutputStream out) throws IOException {
        Object[] c = (Object[]) credentials;
        Peer p;
        try {
            if (c.length == 0) {
                p = new Peer(session, null, null, out);
            } else {
                Instance i = instances.get(c[0]);
                if (i == null)
                    throw new OmeaException("No instance \"" + c[0] + "\" on this server");
                p = new Peer(session, i, i.logOn((String) c[1], (String) c[2]), out);
            }
        } catch (OmeaException e) {
            write(out, e);
            return null;
        }
        peers.put(session, p);
        write(out, CallParts.CONFIRMATION);
        return p;
    }

    /** Pushes a commit notice on every service that shows store, to every client but except. */
    void publish(Store store, TransactionNotice notice, String except) {
        for (Peer p : peers.values())
            if (p.instance != null && !p.session.equals(except))
                for (String service : OBJECT_SERVICES)
                    if (p.instance.store(service) == store)
                        p.push(service, notice);
    }

    private static void write(ObjectOutputStream out, Object o) throws IOException {
        synchronized (out) {
            out.writeObject(o);
            out.flush();
            out.reset();
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    /** An authorized client session: its instance and user (both null for anonymous). */
    static final class Peer {
        final String session;
        final Instance instance;
        final PalioUser user;
        private final ObjectOutputStream out;

        Peer(String session, Instance instance, PalioUser user, ObjectOutputStream out) {
            this.session = session;
            this.instance = instance;
            this.user = user;
            this.out = out;
        }

        boolean isAdmin() {
            return user instanceof AdminUser;
        }

        /** Sends a notification of service on the subscription. */
        void push(String service, Serializable payload) {
            try {
                write(out, new CallParts.Notification(service, payload));
            } catch (IOException e) {
                // the client is gone; its connection thread ends the subscription
            }
        }
    }
}
