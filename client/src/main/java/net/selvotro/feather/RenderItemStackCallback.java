/*
 * Defines two item-stack render events whose combined invokers call every listener in turn,
 * wrapped in GL debug groups. preDraggingEvent closes its own group but leaves a DRAGGING group
 * open, which only postDraggingEvent pops. The events therefore have to be fired in pairs, pre
 * first, or the debug group stack is left unbalanced.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RenderItemStackCallback {

    Subscribable<RenderItemStackCallback> preDraggingEvent = EventFactory.create(RenderItemStackCallback.class, listeners -> (stack, x, y, matrixStack) -> {
        GlDebugMarkers.pushGroup("RenderItemStackCallback.PRE_DRAGGING");

        for (RenderItemStackCallback listener : listeners) {
            listener.render(stack, x, y, matrixStack);
        }

        GlDebugMarkers.popGroup("RenderItemStackCallback.PRE_DRAGGING");
        GlDebugMarkers.pushGroup("RenderItemStackCallback.DRAGGING");
    });
    Subscribable<RenderItemStackCallback> postDraggingEvent = EventFactory.create(RenderItemStackCallback.class, listeners -> (stack, x, y, matrixStack) -> {
        GlDebugMarkers.popGroup("RenderItemStackCallback.DRAGGING");
        GlDebugMarkers.pushGroup("RenderItemStackCallback.POST_DRAGGING");

        for (RenderItemStackCallback listener : listeners) {
            listener.render(stack, x, y, matrixStack);
        }

        GlDebugMarkers.popGroup("RenderItemStackCallback.POST_DRAGGING");
    });

    /**
     * matrixStack may be null, so each listener must handle both cases; stack is never null.
     */
    void render(@NotNull class_1799 stack, int x, int y, @Nullable ZLayerMatrixStack matrixStack);
}
