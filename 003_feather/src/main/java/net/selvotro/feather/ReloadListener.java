/*
 * Declares a reload callback plus a shared hook, built by Providers.createProvider, whose invoker
 * calls onReload on every listener it is given, in iteration order.
 */
package net.selvotro.feather;

public interface ReloadListener {

    EventHook<ReloadListener> reloadEvent = Providers.createProvider(ReloadListener.class, listeners ->
            () -> {
                for (ReloadListener listener : listeners) {
                    listener.onReload();
                }
            }
    );

    void onReload();

}
