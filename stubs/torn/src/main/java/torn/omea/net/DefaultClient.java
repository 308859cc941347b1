// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A client over TCP to host:port. */
public class DefaultClient extends GenericClient {
    private final String host;
    private final int port;
    private final int attempts;
    private final Timeouts timeouts;

    /** @param attempts how many times opening a connection is tried */
    public DefaultClient(String host, int port, int attempts, GenericClient.Delegate delegate, Timeouts timeouts) {
        super(delegate);
        this.host = host;
        this.port = port;
        this.attempts = attempts;
        this.timeouts = timeouts;
    }

    protected Socket openSocket() throws IOException {
        for (int i = 1;; i++) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), timeouts.getConnectTimeout());
                s.setSoTimeout(timeouts.getCallTimeout());
                s.setTcpNoDelay(true);
                return s;
            } catch (IOException e) {
                s.close();
                if (i >= attempts)
                    throw e;
            }
        }
    }
}
