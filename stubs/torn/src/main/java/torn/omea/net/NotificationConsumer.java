// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.net;

/** Takes the notifications the server pushes for one service (on the client's reading thread). */
public interface NotificationConsumer {
    void subscriptionStarted();

    void subscriptionStoped();

    void consumeNotification(Object notification);
}
