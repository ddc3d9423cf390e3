/*
 * Declares two broadcast events built through EventFactory.create, one for a screenshot being
 * taken and one for a screenshot having been saved. Each event's combining lambda returns one
 * listener that calls every subscribed listener in iteration order with the same arguments.
 */
package net.selvotro.feather;

import java.io.File;

import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScreenshotEvents {

    Subscribable<ScreenshotListener> screenshotEvent = EventFactory.create(
            ScreenshotListener.class, listeners -> () -> {
                for (ScreenshotListener event : listeners) {
                    event.screenshot();
                }
            }
    );

    /**
     * Passes each listener the saved file, which is non-null, and a message that may be null.
     */
    Subscribable<ScreenshotSavedListener> screenshotSavedEvent = EventFactory.create(
            ScreenshotSavedListener.class, listeners -> (file, message) -> {
                for (ScreenshotSavedListener event : listeners) {
                    event.screenshot(file, message);
                }
            }
    );

    interface ScreenshotListener {
        void screenshot();
    }

    interface ScreenshotSavedListener {
        @Nullable
        void screenshot(@NotNull File file, @Nullable class_2561 message);
    }
}
