/*
 * Wraps class_465's renderFloatingItem in two events. preDraggingEvent fires at the method's head
 * and postDraggingEvent at its return; both receive the stack, the mouse position and a
 * GraphicsMatrixStack built from the graphics argument.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.RenderItemStackCallback;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public class ContainerScreenFloatingItemMixin {
    /**
     * Runs before the original body draws anything. The text argument is taken by the handler but
     * is not passed on to listeners.
     */
    @Inject(method = "renderFloatingItem", at = @At("HEAD"))
    public void onRenderFloatingItemHead(class_332 guiGraphics, class_1799 stack, int mouseX, int mouseY,
                                         String text, CallbackInfo ci) {
        RenderItemStackCallback.preDraggingEvent.invoker().render(stack, mouseX, mouseY, GraphicsMatrixStack.of(guiGraphics));
    }

    /**
     * RETURN injects at every return point of renderFloatingItem, so the post event fires on each
     * exit path after the original drawing.
     */
    @Inject(method = "renderFloatingItem", at = @At("RETURN"))
    public void onRenderFloatingItemReturn(class_332 guiGraphics, class_1799 stack, int mouseX, int mouseY,
                                           String text, CallbackInfo ci) {
        RenderItemStackCallback.postDraggingEvent.invoker().render(stack, mouseX, mouseY, GraphicsMatrixStack.of(guiGraphics));
    }

}
