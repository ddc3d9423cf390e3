package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

public interface SkinListener {

    /**
     * Fired when a skin, cape or elytra texture has been loaded for a player.
     */
    Subscribable<SkinListener> skinListeners = EventFactory.<SkinListener>create(SkinListener.class,
            listeners -> (uuid, texture, type) -> {
                for (SkinListener listener : listeners) {
                    listener.skinLoaded(uuid, texture, type);
                }
            }
    );


    /**
     * All three arguments are non-null for every call.
     */
    void skinLoaded(@NotNull UUID uuid, @NotNull class_2960 texture, @NotNull SkinType type);

    enum SkinType {
        WIDE_SKIN,
        SLIM_SKIN,
        CAPE,
        ELYTRA
    }
}
