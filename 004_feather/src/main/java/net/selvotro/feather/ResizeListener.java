/*
 * Event interface whose listeners bus passes each new width and height to every registered
 * callback in order.
 */
package net.selvotro.feather;

public interface ResizeListener {

    Subscribable<ResizeListener> listeners = EventFactory.create(ResizeListener.class, callbacks -> (width, height) -> {
        for (ResizeListener callback : callbacks) {
            callback.resize(width, height);
        }
    });

    void resize(int width, int height);
}
