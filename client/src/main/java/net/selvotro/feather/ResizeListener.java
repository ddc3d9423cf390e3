/*
 * Resize event whose RESIZE_LISTENERS combines all subscribers into one listener that calls each
 * in turn with the same size.
 */
package net.selvotro.feather;

public interface ResizeListener {
    Subscribable<ResizeListener> RESIZE_LISTENERS = EventFactory.create(ResizeListener.class, listeners -> (width, height) -> {
        for (ResizeListener listener : listeners) {
            listener.resize(width, height);
        }
    });

    void resize(int width, int height);
}
