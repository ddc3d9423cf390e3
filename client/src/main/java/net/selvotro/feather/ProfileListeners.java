/*
 * Declares two events, profile added and profile removed. Each is built by DefaultValues.create
 * with an invoker that passes its argument to every registered listener in iteration order.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public interface ProfileListeners {
    Subscribable<ProfileAddedListener> ON_PROFILE_ADDED = DefaultValues.create(
        ProfileAddedListener.class,
        listeners -> profile -> {
            // A listener that throws ends the loop, so the listeners after it are not called. The
            // removed-event loop behaves the same way.
            for (var listener : listeners) {
                listener.onAdded(profile);
            }
        }
    );

    Subscribable<ProfileRemovedListener> ON_PROFILE_REMOVED= DefaultValues.create(
        ProfileRemovedListener.class,
        listeners -> uuid -> {
            for (var listener : listeners) {
                listener.onRemoved(uuid);
            }
        }
    );

    /**
     * Called when a profile is added.
     */
    @FunctionalInterface
    interface ProfileAddedListener {
        void onAdded(
            GameProfile profile
        );
    }

    /**
     * Called when a profile is removed.
     */
    @FunctionalInterface
    interface ProfileRemovedListener {
        void onRemoved(
            UUID uuid
        );
    }
}
