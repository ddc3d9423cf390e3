/*
 * Fires listener events on either side of class_465's method_2382. The HEAD hook calls
 * preDraggingEvent and the RETURN hook calls postDraggingEvent, each with the item stack, its x
 * and y, and the pose wrapped as a ZLayerMatrixStack. The String parameter only matches the target
 * signature and is never read.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.RenderItemStackCallback;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ZLayerMatrixStack;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public abstract class ContainerScreenMixin {

    /**
     * Pre and post events bracket method_2382. Each builds its own GraphicsMatrixStack from the
     * same class_332 and receives the same stack and coordinates.
     */
    @Inject(
            method = "method_2382",
            at = @At("HEAD")
    )
    public void feather$renderPreDragging(class_332 pose, class_1799 stack, int x, int y, String text, CallbackInfo ci) {
        ZLayerMatrixStack matrixStack = GraphicsMatrixStack.of(pose);
        RenderItemStackCallback.preDraggingEvent.invoker().render(stack, x, y, matrixStack);
    }

    @Inject(
            method = "method_2382",
            at = @At("RETURN")
    )
    public void feather$renderPostDragging(class_332 pose, class_1799 stack, int x, int y, String text, CallbackInfo ci) {
        ZLayerMatrixStack matrixStack = GraphicsMatrixStack.of(pose);
        // A RETURN hook does not run if method_2382 throws, so a pre event can go without its post
        // event.
        RenderItemStackCallback.postDraggingEvent.invoker().render(stack, x, y, matrixStack);
    }

}
