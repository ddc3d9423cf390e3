/*
 * Declares two chained item-rendering events wrapped in profiler groups, one fired before and one
 * after a dragging phase. Pre must fire before post: pre leaves a DRAGGING group open, and post
 * closes that group first.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

import org.jetbrains.annotations.NotNull;

public interface RenderItemStackCallback {
    Subscribable<RenderItemStackCallback> preDraggingEvent = EventFactory.create(RenderItemStackCallback.class, listeners -> (stack, x, y) -> {
        Profiler.pushGroup("RenderItemStackCallback.PRE_DRAGGING");
        for (RenderItemStackCallback listener : listeners) {
            listener.render(stack, x, y);
        }
        Profiler.popGroup();
        // This group is left open on purpose and is closed by the first popGroup in
        // postDraggingEvent, so whatever runs between the two events is profiled under it.
        Profiler.pushGroup("RenderItemStackCallback.DRAGGING");
    });

    void render(@NotNull class_1799 stack, int x, int y);

    Subscribable<RenderItemStackCallback> postDraggingEvent = EventFactory.create(RenderItemStackCallback.class, listeners -> (stack, x, y) -> {
        // This pop assumes that preDraggingEvent has already pushed the DRAGGING group.
        Profiler.popGroup();
        Profiler.pushGroup("RenderItemStackCallback.POST_DRAGGING");
        for (RenderItemStackCallback listener : listeners) {
            listener.render(stack, x, y);
        }
        Profiler.popGroup();
    });
}
