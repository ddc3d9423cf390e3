/*
 * Declares an item-stack render callback and two combined events that run every registered
 * callback inside GL debug marker groups. preDraggingEvent runs the callbacks in a PRE_DRAGGING
 * group, then opens a DRAGGING group and leaves it open; postDraggingEvent closes that group
 * before running the callbacks in POST_DRAGGING.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RenderItemStackCallback {

    /**
     * Must fire before postDraggingEvent, because it returns with the DRAGGING group still pushed
     * and only postDraggingEvent pops it.
     */
    public CachedProvider<RenderItemStackCallback> preDraggingEvent = DefaultValues.create(RenderItemStackCallback.class, callbacks -> (stack, x, y, matrices) -> {
        // Start PRE_DRAGGING phase
        GlDebugMarkers.pushGroup("RenderItemStackCallback.PRE_DRAGGING");
        for (RenderItemStackCallback callback : callbacks) {
            callback.render(stack, x, y, matrices);
        }
        GlDebugMarkers.popGroup("RenderItemStackCallback.PRE_DRAGGING");
        // Start DRAGGING phase
        GlDebugMarkers.pushGroup("RenderItemStackCallback.DRAGGING");
    });

    public CachedProvider<RenderItemStackCallback> postDraggingEvent = DefaultValues.create(RenderItemStackCallback.class, callbacks -> (stack, x, y, matrices) -> {
        // End DRAGGING phase
        GlDebugMarkers.popGroup("RenderItemStackCallback.DRAGGING");
        // Start POST_DRAGGING phase
        GlDebugMarkers.pushGroup("RenderItemStackCallback.POST_DRAGGING");
        for (RenderItemStackCallback callback : callbacks) {
            callback.render(stack, x, y, matrices);
        }
        GlDebugMarkers.popGroup("RenderItemStackCallback.POST_DRAGGING");
    });

    void render(@NotNull class_1799 itemStack, int x, int y, @Nullable TransformStack transformStack);

}
