/*
 * Shared updateEvent, built by EventFactory.create, passes each screen update to every registered
 * listener in turn.
 */
package net.selvotro.feather;

import net.minecraft.class_1703;

import org.jetbrains.annotations.NotNull;

public interface ScreenUpdateListener {
    void onUpdate(@NotNull class_1703 guiScreen);

    Subscribable<ScreenUpdateListener> updateEvent = EventFactory.create(ScreenUpdateListener.class, listeners -> guiScreen -> {
        for (ScreenUpdateListener listener : listeners) {
            listener.onUpdate(guiScreen);
        }
    });
}
