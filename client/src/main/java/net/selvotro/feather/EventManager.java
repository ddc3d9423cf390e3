/*
 * Declares three HUD render hooks whose combiners pass the matrix stack to every registered
 * handler in order, wrapping each pass in a named DebugMarkers group.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;

public interface EventManager {

    EventHook<EventManager> HUD_OVERLAY = Providers.createProvider(EventManager.class,
            handlers -> matrices0 -> {
                DebugMarkers.pushGroup("RenderHudCallback.OVERLAY");

                for (EventManager handler : handlers) {
                    handler.render(matrices0);
                }

                DebugMarkers.popGroup();
            });

    EventHook<EventManager> HUD_OVERLAY_PRE = Providers.createProvider(EventManager.class,
            handlers -> matrices0 -> {
                DebugMarkers.pushGroup("RenderHudCallback.OVERLAY_PRE");

                for (EventManager handler : handlers) {
                    handler.render(matrices0);
                }

                DebugMarkers.popGroup();
                // The "Render overlay" group is left open here and is closed by the first pop in
                // HUD_TAIL. PRE must therefore fire before TAIL in each frame, or the pushes and
                // pops stop pairing up.
                DebugMarkers.pushGroup("Render overlay");
            });

    EventHook<EventManager> HUD_TAIL = Providers.createProvider(EventManager.class,
            handlers -> matrices0 -> {
                // Closes the group that HUD_OVERLAY_PRE left open.
                DebugMarkers.popGroup();
                DebugMarkers.pushGroup("RenderHudCallback.TAIL");

                for (EventManager handler : handlers) {
                    handler.render(matrices0);
                }

                DebugMarkers.popGroup();
            });

    void render(@NotNull class_4587 matrices);

    interface Variant {}

    interface Phase {}
}
