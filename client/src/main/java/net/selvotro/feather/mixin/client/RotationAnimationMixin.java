/*
 * Scales or suppresses the rotations made in class_757.method_3198 according to AnimationsModule
 * settings. scaleRotation multiplies each matched rotationDegrees angle by hurtMultiplier, and
 * cancelRotation skips the whole method when the mode is OFF or the multiplier is zero. Both keep
 * vanilla behaviour when the module is missing, disabled or set to DEFAULT.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AnimationsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class RotationAnimationMixin {
    @Unique
    private static final ValueHolder<AnimationsModule> animationsHolder = ModuleRegistry2.lazy(AnimationsModule.class);

    /**
     * require = 4 makes the mixin fail to apply unless at least four rotationDegrees calls are
     * matched.
     */
    @ModifyArg(
        method = "method_3198",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_7833;rotationDegrees(F)Lorg/joml/Quaternionf;"
        ),
        require = 4
    )
    private float scaleRotation(float value) {
        AnimationsModule animations = animationsHolder.getValue();
        if (animations == null || !animations.isEnabled3()
                || animations.getConfig().hurtAnimationMode == AnimationsModule.AnimationsConfig.HurtAnimationMode.DEFAULT) return value;
        // For example, a 10-degree angle with hurtMultiplier 0.5 becomes 5 degrees; the
        // multiplication is done in double and then narrowed back to float.
        return (float)((double)value * animations.getConfig().hurtMultiplier);
    }

    /**
     * Cancelling at the head means none of the rotations run, so scaleRotation is never reached.
     */
    @Inject(method = "method_3198", at = @At("HEAD"), cancellable = true)
    private void cancelRotation(CallbackInfo ci) {
        if (shouldSkipRotation()) {
            ci.cancel();
        }
    }

    @Unique
    private static boolean shouldSkipRotation() {
        AnimationsModule animations = animationsHolder.getValue();
        if (animations == null || !animations.isEnabled3()) return false;
        net.selvotro.feather.AnimationsModule.AnimationsConfig config = animations.getConfig();
        if (config.hurtAnimationMode == net.selvotro.feather.AnimationsModule.AnimationsConfig.HurtAnimationMode.DEFAULT) return false;
        // A multiplier of 0.0 cancels the method outright and does not scale every angle to zero.
        return config.hurtAnimationMode == net.selvotro.feather.AnimationsModule.AnimationsConfig.HurtAnimationMode.OFF
                || config.hurtMultiplier == 0.0D;
    }
}
