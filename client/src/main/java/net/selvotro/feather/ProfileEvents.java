/*
 * Two broadcast hooks for profile changes: PROFILE_ADDED passes a GameProfile and PROFILE_REMOVED
 * a UUID to each registered listener in order. Neither stops early or returns a value, so only a
 * throwing listener keeps later ones from running.
 */
package net.selvotro.feather;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public interface ProfileEvents {
    EventHook<ProfileAddedListener> PROFILE_ADDED = Providers.createProvider(ProfileAddedListener.class, listeners -> event -> {
        for (ProfileAddedListener hook : listeners) {
            hook.onAdded(event);
        }
    });
    EventHook<ProfileRemovedListener> PROFILE_REMOVED = Providers.createProvider(ProfileRemovedListener.class, listeners -> event -> {
        for (ProfileRemovedListener hook : listeners) {
            hook.onRemoved(event);
        }
    });

    @FunctionalInterface
    interface ProfileAddedListener {
        void onAdded(GameProfile gameProfile);
    }

    @FunctionalInterface
    interface ProfileRemovedListener {
        void onRemoved(UUID uuid);
    }
}
