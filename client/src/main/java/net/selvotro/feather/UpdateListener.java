/*
 * An update event: the combined EVENT invoker passes one layout element to every registered
 * listener in turn.
 */
package net.selvotro.feather;

/**
 * Notified when a layout element is updated.
 */
public interface UpdateListener {

    Subscribable<UpdateListener> EVENT = EventFactory.create(
        UpdateListener.class,
        listeners -> element -> {
            for (UpdateListener listener : listeners) {
                listener.update(element);
            }
        }
    );

    void update(AbstractLayoutElement element);
}
