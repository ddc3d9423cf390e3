/*
 * Event for HUD element updates: the invoker passes the element to every registered listener in
 * turn.
 */
package net.selvotro.feather;

public interface UpdateListener {

    CachedProvider<UpdateListener> EVENT = DefaultValues.create(UpdateListener.class, (listeners) -> (elem) -> {
        for (UpdateListener listener : listeners) {
            listener.update(elem);
        }
    });

    void update(HudElement element);

}
