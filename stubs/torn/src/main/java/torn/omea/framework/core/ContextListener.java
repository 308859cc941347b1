// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core;

import torn.omea.framework.transaction.TransactionNotice;

/**
 * Follows a context. Called on any thread: the committing thread, the connection's notification
 * thread, or the thread that connects or disconnects the context.
 */
public interface ContextListener {
    void transactionCommited(TransactionNotice notice);

    void contextOpened();

    void contextClosed();
}
