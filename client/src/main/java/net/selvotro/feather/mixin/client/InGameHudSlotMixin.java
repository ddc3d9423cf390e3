/*
 * Fires two SlotRenderer events around the HUD's slot render: renderSlotEventFallback at head and
 * renderSlotEvent at tail. Each event gets the stack, the slot's x and y, and a pose stack built
 * from the GUI graphics.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.SlotRenderer;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class InGameHudSlotMixin {

    @Inject(method = "method_1762", at = @At("HEAD"))
    public void beforeRenderSlot(
            class_332 context,
            int x,
            int y,
            class_9779 tickCounter,
            class_1657 player,
            class_1799 stack,
            int seed,
            CallbackInfo callbackInfo
    ) {
        // getValue is used without a null check, so the fallback holder must yield a renderer
        // whenever a slot is drawn.
        SlotRenderer.renderSlotEventFallback.getValue().renderSlot(stack, x, y, RenderMatrices.createPoseStack(context));
    }

    /**
     * TAIL runs just before the method's final return, after the slot's own drawing.
     */
    @Inject(method = "method_1762", at = @At("TAIL"))
    public void afterRenderSlot(
            class_332 context,
            int x,
            int y,
            class_9779 tickCounter,
            class_1657 player,
            class_1799 stack,
            int seed,
            CallbackInfo callbackInfo
    ) {
        // createPoseStack is called separately for each event, so the two hooks build their pose
        // stacks independently.
        SlotRenderer.renderSlotEvent.getValue().renderSlot(stack, x, y, RenderMatrices.createPoseStack(context));
    }

}
