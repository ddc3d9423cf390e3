/*
 * Lets TooltipModule pin tooltip placement to the mouse position. The HEAD hook stores the
 * mousePos passed to positionTooltip. When fixTooltips is on, every Math.max call inside that
 * method returns the stored x instead of max(a, b).
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.TooltipModule;
import net.minecraft.class_8001;

import org.joml.Vector2i;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_8001.class)
public class TooltipPositionMixin {

    @Unique
    private static final ValueHolder<TooltipModule> tooltipHandle = ModuleRegistry2.lazy(TooltipModule.class);

    /**
     * Per instance and set at the start of each positionTooltip call, so the wrapper always reads
     * the mousePos of the current call.
     */
    @Unique
    private Vector2i tooltipAnchor = null;

    @Inject(method = "positionTooltip(IILorg/joml/Vector2i;II)V", at = @At("HEAD"))
    private void onPositionTooltip(int guiWidth, int guiHeight,
                                   Vector2i mousePos,
                                   int tooltipWidth,
                                   int tooltipHeight, CallbackInfo ci) {
        this.tooltipAnchor = mousePos;
    }

    @WrapOperation(
            method = "positionTooltip(IILorg/joml/Vector2i;II)V",
            at = @At(value = "INVOKE", target = "Ljava/lang/Math;max(II)I")
    )
    public int wrapTooltipX(int a, int b, Operation<Integer> original) {
        TooltipModule tooltip = tooltipHandle.getValue();
        // Checks for a null module. With fixTooltips off, Math.max(a, b) is computed directly
        // instead of through original; for example, max(-4, 0) gives 0.
        if (tooltip != null && tooltip.getConfig().fixTooltips) {
            return this.tooltipAnchor.x;
        }
        return Math.max(a, b);
    }

}
