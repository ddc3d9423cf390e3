/*
 * Event fired when a screen closes. The combined EVENT listener calls every subscriber in turn
 * with the screen and a flag telling whether it is the player's inventory.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;

public interface ScreenCloseListener {
    Subscribable<ScreenCloseListener> EVENT = EventFactory.create(ScreenCloseListener.class, it -> (screen, playerInventory) -> {
        for (ScreenCloseListener e : it) {
            e.closeScreen(screen, playerInventory);
        }
    });

    void closeScreen(@NotNull class_437 screen, boolean playerInventory);
}
