/*
 * Exposes EVENT, whose combined listener forwards each loaded texture to every registered
 * listener, together with the player's UUID and its SkinType.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

public interface SkinLoadListener {
    EventHook<SkinLoadListener> EVENT = Providers.createProvider(SkinLoadListener.class, listeners -> (uuid, texture, skinType) -> {
        for(var listener : listeners) {
            listener.skinLoaded(uuid, texture, skinType);
        }
    });

    void skinLoaded(@NotNull UUID uuid, @NotNull class_2960 texture, @NotNull SkinType skinType);

    enum SkinType {
        // Skins
        WIDE_SKIN,
        SLIM_SKIN,
        // Capes
        CAPE,
        ELYTRA
    }
}
