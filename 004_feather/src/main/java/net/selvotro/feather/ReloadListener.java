/*
 * Event interface whose listeners bus calls onReload on every registered callback in order.
 */
package net.selvotro.feather;

public interface ReloadListener {

    Subscribable<ReloadListener> listeners = EventFactory.create(ReloadListener.class, callbacks -> () -> {
        for (ReloadListener callback : callbacks) {
            callback.onReload();
        }
    });

    void onReload();
}
