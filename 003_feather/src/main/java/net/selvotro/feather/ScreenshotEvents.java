/*
 * Holds two event hooks for screenshots: one for listeners that take no arguments, and one for
 * listeners given the screenshot file and an optional text response. Each hook's invoker is built
 * by Providers.createProvider. It loops over the registered listener array and calls every
 * listener in array order with the same arguments, so a listener that throws stops the ones after
 * it.
 */
package net.selvotro.feather;

import java.io.File;

import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides event handlers to different screenshot events
 *
 */
public interface ScreenshotEvents {
    EventHook<ScreenshotListener> simpleListeners = Providers.createProvider(ScreenshotListener.class, listeners -> () -> {
        ScreenshotListener[] listenerArray = listeners;
        for (ScreenshotListener screenshotListener : listenerArray) {
            screenshotListener.screenshot();
        }
    });
    EventHook<FileScreenshotListener> fileListeners = Providers.createProvider(FileScreenshotListener.class, listeners -> (file, text) -> {
        FileScreenshotListener[] listenerArray = listeners;
        for (FileScreenshotListener fileScreenshotListener : listenerArray) {
            fileScreenshotListener.screenshot(file, text);
        }
    });

    interface ScreenshotListener {
        void screenshot();
    }

    interface FileScreenshotListener {
        @Nullable
        void screenshot(@NotNull File screenshotFile, @Nullable class_2561 response);
    }
}
