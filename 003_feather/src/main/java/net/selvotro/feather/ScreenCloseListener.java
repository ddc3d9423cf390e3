/*
 * Callback run when a screen closes, with a shared hook that passes each call on to the registered
 * listeners.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;

public interface ScreenCloseListener {

    EventHook<ScreenCloseListener> CLOSE_LISTENERS =
            Providers.createProvider(ScreenCloseListener.class, i ->
                    (screen, closed) -> {
                        // Listeners are called in iteration order, and an exception from one stops
                        // the rest.
                        for (ScreenCloseListener listener : i) {
                            listener.closeScreen(screen, closed);
                        }
                    }
            );

    void closeScreen(@NotNull class_437 screen, boolean paused);
}
