/*
 * Declares a listener for a class_1297 entity with two separate events, primary and secondary,
 * each keeping its own listeners. Both invokers call every listener with the same entity.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;

import org.jetbrains.annotations.NotNull;

public interface EntityTrackListener {

    Subscribable<EntityTrackListener> TRACK_EVENT_PRIMARY = EventFactory.create(EntityTrackListener.class, listeners ->
            entity -> {
        for (EntityTrackListener listener : listeners) {
            listener.track(entity);
        }
    });

    Subscribable<EntityTrackListener> TRACK_EVENT_SECONDARY = EventFactory.create(EntityTrackListener.class, listeners ->
            entity -> {
        for (EntityTrackListener listener : listeners) {
            listener.track(entity);
        }
    });

    void track(@NotNull class_1297 entity);
}
