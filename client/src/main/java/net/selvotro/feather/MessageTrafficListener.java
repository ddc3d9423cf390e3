/*
 * Defines a message-traffic event whose combined invoker forwards the direction, LauncherType and
 * payload to each registered listener in turn.
 */
package net.selvotro.feather;

public interface MessageTrafficListener {
    Subscribable<MessageTrafficListener> EVENT = EventFactory.create(MessageTrafficListener.class, listeners -> (outgoing, location, payload) -> {
        for (MessageTrafficListener listener : listeners) {
            listener.onMessageTraffic(outgoing, location, payload);
        }
    });

    void onMessageTraffic(boolean outgoing, LauncherType location, String payload);
}
