/*
 * Lets class_8001 place tooltips at the mouse x when TooltipModule's followMouse is set: the HEAD
 * hook stores the mouse vector for the call, and the wrapped Math.max result is swapped for that
 * x.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.ElementSupplier;
import net.selvotro.feather.TooltipModule;
import net.minecraft.class_8001;

import org.joml.Vector2i;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Places the tooltip at the mouse x position when enabled.
 *
 * @see net.selvotro.feather.TooltipModule
 */
@Mixin(class_8001.class)
public class TooltipPositionerMixin {

    @Unique
    private static final ElementSupplier<TooltipModule> tooltipModule = ElementRegistry.lazyOf(TooltipModule.class);
    /**
     * Set at the head of each positionTooltip call, so it is filled before the wrapped Math.max in
     * that same call reads it.
     */
    @Unique
    private Vector2i tooltipPosition;

    @Inject(
        method = "positionTooltip(IILorg/joml/Vector2i;II)V",
        at = @At(value = "HEAD")
    )
    private void onPositionTooltip(int screenWidth, int screenHeight, Vector2i mouse, int tooltipWidth, int tooltipHeight,
        CallbackInfo info) {
        this.tooltipPosition = mouse;
    }

    @WrapOperation(
        method = "positionTooltip(IILorg/joml/Vector2i;II)V",
        at = @At(value = "INVOKE", target = "Ljava/lang/Math;max(II)I")
    )
    public int wrapTooltipX(int firstX, int secondX, Operation<Integer> original) {
        TooltipModule module = tooltipModule.get();

        // With firstX 120, secondX 4 and mouse x 80, the result is 80 when following the mouse,
        // and 120 otherwise, including when the module is null.
        if (module != null && module.getContext().followMouse) {
            return tooltipPosition.x;
        }

        return Math.max(firstX, secondX);
    }

}
