/*
 * Wraps renderFloatingItem of class_465 so that feather's item renderers draw the floating stack
 * at the same x and y twice: once before the game's own drawing and once after it returns.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.ItemRenderHelper;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public class ContainerItemRenderMixin {

    @Inject(method = "renderFloatingItem", at=@At("HEAD"))
    public void renderFloatingItemHead(class_332 context, class_1799 stack, int x, int y, String altText, CallbackInfo ci) {
        // Each hook calls beginDraw and popPose as a pair around its render, which keeps the two
        // calls balanced within each hook.
        RenderMatrices.beginDraw(context);
        ItemRenderHelper.headRenderer.getRenderer().render(stack, x, y);
        RenderMatrices.popPose();
    }

    @Inject(method = "renderFloatingItem", at=@At("RETURN"))
    public void renderFloatingItemTail(class_332 context, class_1799 stack, int x, int y, String altText, CallbackInfo ci) {
        RenderMatrices.beginDraw(context);
        ItemRenderHelper.tailRenderer.getRenderer().render(stack, x, y);
        RenderMatrices.popPose();
    }

}
