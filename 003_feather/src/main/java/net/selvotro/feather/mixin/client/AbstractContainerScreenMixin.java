/*
 * Fires a pre-drag and a post-drag event on RenderItemStackCallback around a container screen's
 * floating-item render, passing each the dragged stack and its x and y. Each hook brackets its
 * event between RenderMatrices.beginDraw and popPose, so listeners draw inside that pair.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.RenderItemStackCallback;
import net.selvotro.feather.RenderMatrices;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public class AbstractContainerScreenMixin {

    @Inject(
            method = "renderFloatingItem",
            at = @At("HEAD")
    )
    public void beforeRenderFloatingItem(
            class_332 guiGraphics,
            class_1799 itemStack,
            int x,
            int y,
            String text,
            CallbackInfo callbackInfo
    ) {
        // beginDraw and popPose are called as a pair in both hooks; keep them balanced if steps
        // are added between them.
        RenderMatrices.beginDraw(guiGraphics);
        RenderItemStackCallback.preDraggingEvent.invoker().render(itemStack, x, y);
        RenderMatrices.popPose();
    }

    @Inject(
            method = "renderFloatingItem",
            at = @At("RETURN")
    )
    public void afterRenderFloatingItem(
            class_332 guiGraphics,
            class_1799 itemStack,
            int i,
            int j,
            String string,
            CallbackInfo callbackInfo
    ) {
        RenderMatrices.beginDraw(guiGraphics);
        // i and j carry the same x and y values as the HEAD hook's parameters; only the names
        // differ.
        RenderItemStackCallback.postDraggingEvent.invoker().render(itemStack, i, j);
        RenderMatrices.popPose();
    }
}
