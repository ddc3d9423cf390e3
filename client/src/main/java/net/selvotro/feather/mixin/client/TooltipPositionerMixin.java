/*
 * When TooltipModule's fixTooltips option is on, replaces the result of Math.max calls in
 * class_8001.method_47945 with the x of the Vector2i that method received. The HEAD injection
 * stores that vector in an instance field, and the wrapped calls read it later within the same
 * call.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.TooltipModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_8001;

import org.joml.Vector2i;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_8001.class)
public class TooltipPositionerMixin {
    @Unique
    private static final ValueHolder<TooltipModule> feather$tooltips = ModuleRegistry2.lazy(TooltipModule.class);

    /**
     * Holds the position argument of the latest call; null before the first call, and the
     * reference is kept after the call ends.
     */
    @Unique
    private Vector2i feather$position = null;

    @Inject(
            method = "method_47945(IILorg/joml/Vector2i;II)V",
            at = @At(value = "HEAD")
    )
    private void capturePosition(int x, int y, Vector2i position, int width, int height, CallbackInfo ci) {
        this.feather$position = position;
    }

    @WrapOperation(
            method = "method_47945(IILorg/joml/Vector2i;II)V",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/lang/Math;max(II)I"
            )
    )
    public int wrapMax(int a, int b, Operation<Integer> original) {
        // When fixTooltips is set, every Math.max call in the method returns the captured x and
        // ignores both operands.
        TooltipModule tooltips = feather$tooltips.getValue();
        // A missing module falls back to the plain maximum.
        if (tooltips != null && tooltips.getConfig().fixTooltips) {
            // Reads x at the moment of each max call, so earlier writes to the vector inside
            // method_47945 are seen; with x = 12 and operands 4 and 30 the result is 12, not 30.
            return feather$position.x;
        } else {
            return Math.max(a, b);
        }
    }
}
