/*
 * Wraps the first method_16439 call inside method_3118 of class_742 and passes its result,
 * together with the start value, through FovOverride.applyFov.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.FovOverride;
import net.minecraft.class_3532;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_742.class)
public class PlayerBodyYawMixin {

    @WrapOperation(method = "method_3118", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_3532;method_16439(FFF)F", ordinal = 0), require = 1)
    private float feather$wrapLerp(float delta, float start, float end, Operation<Float> original) {
        // The interpolation is recomputed with a direct class_3532.method_16439 call rather than
        // original.call. Because of require = 1, applying the mixin fails if that first call
        // cannot be found.
        return FovOverride.applyFov(start, class_3532.method_16439(delta, start, end));
    }
}
