/*
 * Fires two listener events around each call to method_1762 of class_329: slotRenderEventSecondary
 * at its start and slotRenderEvent at its end. Both receive the call's class_1799 stack, its x and
 * y, and a GraphicsMatrixStack wrapping its class_332 argument. MixinExtras @Local captures these
 * from the method's parameters.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.SlotRenderListener;
import net.minecraft.class_1799;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class ItemSlotRenderMixin {

    /**
     * The int locals are chosen by ordinal among int parameters. Ordinal 0 is the first int
     * argument and ordinal 1 the second, so reordering int parameters in the target would swap x
     * and y.
     */
    @Inject(method = "method_1762", at = @At("HEAD"))
    public void renderSlotBefore(CallbackInfo ci,
                                 @Local(argsOnly = true) class_332 guiGraphics,
                                 @Local(argsOnly = true, ordinal = 0) int x,
                                 @Local(argsOnly = true, ordinal = 1) int y,
                                 @Local(argsOnly = true) class_1799 itemStack) {
        SlotRenderListener.slotRenderEventSecondary.invoker().renderSlot(
            itemStack, x, y, GraphicsMatrixStack.of(guiGraphics)
        );
    }

    @Inject(method = "method_1762", at = @At("TAIL"))
    public void renderSlotAfter(CallbackInfo ci,
                                @Local(argsOnly = true) class_332 guiGraphics,
                                @Local(argsOnly = true, ordinal = 0) int x,
                                @Local(argsOnly = true, ordinal = 1) int y,
                                @Local(argsOnly = true) class_1799 itemStack) {
        SlotRenderListener.slotRenderEvent.invoker().renderSlot(
            itemStack, x, y, GraphicsMatrixStack.of(guiGraphics)
        );
    }
}
