/*
 * Firing reloadEvent calls onReload on each listener it is given, in turn.
 */
package net.selvotro.feather;

public interface ReloadListener {
    Subscribable<ReloadListener> reloadEvent = EventFactory.create(ReloadListener.class, listeners -> () -> {
        for (ReloadListener l : listeners) {
            l.onReload();
        }
    });

    void onReload();
}
