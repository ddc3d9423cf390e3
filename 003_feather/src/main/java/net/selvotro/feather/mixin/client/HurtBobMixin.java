/*
 * Changes the hurt camera tilt in bobHurt through AnimationsModule, but only while the module is
 * enabled and the hurt mode is not DEFAULT. In that case, onBobHurt skips the whole method when
 * the mode is OFF or the multiplier is 0. Otherwise modifyBobRotation scales each rotation angle.
 * Both hooks read the config on every call, so a changed setting applies on the next bobHurt.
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
public abstract class HurtBobMixin {

    @Unique
    private static final ValueHolder<AnimationsModule> animationsHandle = ModuleRegistry2.lazy(AnimationsModule.class);

    /**
     * Scales every rotationDegrees angle in bobHurt by hurtAnimationIntensity, only when the
     * module is enabled and the mode is not DEFAULT. For example, 0.5 turns 10 degrees into 5. require = 4 fails application
     * below four matches.
     */
    @ModifyArg(
            method = "bobHurt",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/math/Axis;rotationDegrees(F)Lorg/joml/Quaternionf;"
            ),
            require = 4
    )
    private float modifyBobRotation(float rotation) {
        AnimationsModule manager = animationsHandle.getValue();
        if (!manager.isEnabled3() || manager.getConfig().hurtAnimationMode == AnimationsModule.AnimationsConfig.HurtAnimationMode.DEFAULT) return rotation;
        return (float) (manager.getConfig().hurtMultiplier * rotation);
    }

    @Inject(
            method = "bobHurt",
            at = @At("HEAD"), cancellable = true
    )
    private void onBobHurt(CallbackInfo ci) {
        // Cancelling at HEAD means none of the rotationDegrees calls run in that call, so
        // modifyBobRotation is not reached.
        if (isBobDisabled()) {
            ci.cancel();
        }
    }

    /**
     * Returns true only when the module is enabled, the mode is not DEFAULT, and either the mode
     * is OFF or hurtMultiplier is exactly 0. For example, an enabled module in a non-OFF mode with
     * multiplier 0 still cancels, since scaling by 0 would leave no tilt.
     */
    private static boolean isBobDisabled() {
        AnimationsModule module = animationsHandle.getValue();

        // A disabled module never cancels, so vanilla behaviour is kept.
        if (!module.isEnabled3()) return false;

        AnimationsModule.AnimationsConfig settings = module.getConfig();
        if (settings.hurtAnimationMode == AnimationsModule.AnimationsConfig.HurtAnimationMode.DEFAULT) return false;

        return settings.hurtAnimationMode == AnimationsModule.AnimationsConfig.HurtAnimationMode.OFF || settings.hurtMultiplier == 0;
    }
}
