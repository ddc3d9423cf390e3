/*
 * Resize event hook whose invoker passes the new width and height to every callback the provider
 * supplies.
 */
package net.selvotro.feather;

public interface ResizeCallback {
    EventHook<ResizeCallback> EVENT = Providers.createProvider(ResizeCallback.class, callbacks -> (width, height) -> {
        for (ResizeCallback callback : callbacks) {
            callback.resize(width, height);
        }
    });

    void resize(int width, int height);
}
