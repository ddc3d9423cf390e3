package net.selvotro.feather;

import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;

/**
 * Each of the four events calls every registered hook with the same screen.
 */
public interface ScreenRenderHook {

    /**
     * The invoker loops over all hooks. An exception in one hook stops the remaining hooks for
     * that call.
     */
    Event2<ScreenRenderHook> PRE_RENDER = EventFactory2.create(ScreenRenderHook.class, (events) -> (context) -> {
        for (ScreenRenderHook hook : events) hook.render(context);
    });

    Event2<ScreenRenderHook> POST_RENDER = EventFactory2.create(ScreenRenderHook.class, (events) -> (context) -> {
        for (ScreenRenderHook hook : events) hook.render(context);
    });

    Event2<ScreenRenderHook> BACKGROUND_RENDER = EventFactory2.create(ScreenRenderHook.class, (events) -> (context) -> {
        for (ScreenRenderHook hook : events) hook.render(context);
    });

    Event2<ScreenRenderHook> FOREGROUND_RENDER = EventFactory2.create(ScreenRenderHook.class, (events) -> (context) -> {
        for (ScreenRenderHook hook : events) hook.render(context);
    });

    void render(@NotNull class_437 screen);
}
