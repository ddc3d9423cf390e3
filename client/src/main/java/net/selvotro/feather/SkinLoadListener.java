/*
 * Declares a skin-load listener and a combined event that forwards each skinLoaded call to every
 * registered listener in array order.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

public interface SkinLoadListener {
    public Subscribable<SkinLoadListener> skinLoadedEvent = DefaultValues.create(SkinLoadListener.class, listeners -> (uuid, capeTexture, skinType) -> {
        SkinLoadListener[] array = listeners;
        int n = listeners.length;
        int n2 = 0;
        // Plain index loop, so a listener that throws stops the remaining listeners from being
        // called.
        while (n2 < n) {
            SkinLoadListener listener = array[n2];
            listener.skinLoaded(uuid, capeTexture, skinType);
            ++n2;
        }
    });

    public void skinLoaded(@NotNull UUID uuid, @NotNull class_2960 capeTexture, @NotNull SkinType skinType);

    public static enum SkinType {
        WIDE_SKIN,
        SLIM_SKIN,
        CAPE,
        ELYTRA;


    }
}
