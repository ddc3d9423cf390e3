/*
 * Defines four separate render channels (pre, post, background and foreground), each created by
 * EventFactory.create with the same invoker. That invoker passes the screen to every subscribed
 * hook's render, in the order the events collection yields them.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;

public interface ScreenRenderHook {

    Subscribable<ScreenRenderHook> PRE_RENDER = EventFactory.create(ScreenRenderHook.class, (events) -> (context) -> {
        // No exception is caught here, so a hook that throws stops the loop and the later hooks in
        // this channel are not called.
        for (ScreenRenderHook hook : events) hook.render(context);
    });

    Subscribable<ScreenRenderHook> POST_RENDER = EventFactory.create(ScreenRenderHook.class, (events) -> (context) -> {
        for (ScreenRenderHook hook : events) hook.render(context);
    });

    Subscribable<ScreenRenderHook> BACKGROUND_RENDER = EventFactory.create(ScreenRenderHook.class, (events) -> (context) -> {
        for (ScreenRenderHook hook : events) hook.render(context);
    });

    Subscribable<ScreenRenderHook> FOREGROUND_RENDER = EventFactory.create(ScreenRenderHook.class, (events) -> (context) -> {
        for (ScreenRenderHook hook : events) hook.render(context);
    });

    void render(@NotNull class_437 screen);
}
