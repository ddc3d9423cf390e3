/*
 * Four event hooks for stages of drawing a screen: PRE, POST_BACKGROUND, POST and BEFORE_TOOLTIP.
 * Each invoker pushes a debug marker group named after its hook, passes the same screen to every
 * registered callback, and pops the group again, so each hook's group is balanced on its own.
 * Since all four share the render signature, one implementation can be registered on several
 * stages.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;

public interface ScreenRenderCallback {
    EventHook<ScreenRenderCallback> PRE = Providers.createProvider(ScreenRenderCallback.class, callbacks -> screen -> {
        DebugMarkers.pushGroup("ScreenRenderCallback.PRE");
        for (ScreenRenderCallback callback : callbacks) {
            callback.render(screen);
        }
        DebugMarkers.popGroup();
    });

    EventHook<ScreenRenderCallback> POST_BACKGROUND = Providers.createProvider(ScreenRenderCallback.class, callbacks -> screen -> {
        DebugMarkers.pushGroup("ScreenRenderCallback.POST_BACKGROUND");
        for (ScreenRenderCallback callback : callbacks) {
            callback.render(screen);
        }
        DebugMarkers.popGroup();
    });

    EventHook<ScreenRenderCallback> POST = Providers.createProvider(ScreenRenderCallback.class, callbacks -> screen -> {
        DebugMarkers.pushGroup("ScreenRenderCallback.POST");
        for (ScreenRenderCallback callback : callbacks) {
            callback.render(screen);
        }
        DebugMarkers.popGroup();
    });

    EventHook<ScreenRenderCallback> BEFORE_TOOLTIP = Providers.createProvider(ScreenRenderCallback.class, callbacks -> screen -> {
        DebugMarkers.pushGroup("ScreenRenderCallback.BEFORE_TOOLTIP");
        for (ScreenRenderCallback callback : callbacks) {
            callback.render(screen);
        }
        DebugMarkers.popGroup();
    });

    void render(@NotNull class_437 screen);
}
