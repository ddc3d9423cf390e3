/*
 * Declares a disconnect callback, plus a shared LISTENERS provider whose combined listener calls
 * disconnect on each registered listener in iteration order.
 */
package net.selvotro.feather;

public interface DisconnectListener {

    CachedProvider<DisconnectListener> LISTENERS = DefaultValues.create(DisconnectListener.class, listeners -> () -> {
        for (DisconnectListener listener : listeners) {
            listener.disconnect();
        }
    });

    void disconnect();

}
