/*
 * Declares two global events, one carrying a GameProfile when a profile is added and one carrying
 * a UUID when one is removed. Each EventFactory invoker loops over the callbacks it is given and
 * passes the same argument to each one.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public interface GameProfileListeners {

    Subscribable<GameProfileListeners.AddedListener> ADDED_LISTENERS = EventFactory
        .create(
            AddedListener.class,
            callbacks ->
                (gameProfile) -> {
                    for (AddedListener callback : callbacks) {
                        callback.onAdded(gameProfile);
                    }
                }
        );

    Subscribable<GameProfileListeners.RemovedListener> REMOVED_LISTENERS = EventFactory.create(
        RemovedListener.class,
        callbacks ->
            (uuid) -> {
                for (RemovedListener callback : callbacks) {
                    callback.onRemoved(uuid);
                }
            }
    );

    @FunctionalInterface
    interface AddedListener {
         void onAdded(GameProfile gameProfile);
    }

    @FunctionalInterface
    interface RemovedListener {
         void onRemoved(UUID uuid);
    }
}
