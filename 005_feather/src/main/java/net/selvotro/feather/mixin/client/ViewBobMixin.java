/*
 * Adjusts class_757.bobHurt through AnimationTicker settings. cancelBobHurt runs first and skips
 * bobHurt entirely in OFF mode or at a zero scale. Otherwise scaleBobHurt multiplies each matched
 * rotation angle. When disabled or in DEFAULT mode, bobHurt is left untouched.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AnimationTicker;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_757.class})
public abstract class ViewBobMixin {
    @Unique
    private static final LazyInstance<AnimationTicker> bobFeature = LazyInstance.of(AnimationTicker.class);

    // require = 4 makes applying fail unless four rotationDegrees calls in bobHurt are matched.
    // Each angle is multiplied by bobScale unless the feature is disabled or in DEFAULT mode.
    @ModifyArg(method = "bobHurt", at = @At(value = "INVOKE", target = "Lcom/mojang/math/Axis;rotationDegrees(F)Lorg/joml/Quaternionf;"), require = 4)
    private float scaleBobHurt(float f) {
        AnimationTicker ticker = bobFeature.get();
        if (!ticker.isEnabled() || ticker.getSettings().bobMode == AnimationTicker.VisualSettings.BobMode.DEFAULT) {
            return f;
        }
        // With bobScale 0.5 an angle of 10 becomes 5, and a scale above 1 enlarges the rotation.
        return (float) (ticker.getSettings().bobScale * f);
    }

    @Inject(method = {"bobHurt"}, at = {@At("HEAD")}, cancellable = true)
    private void cancelBobHurt(CallbackInfo ci) {
        if (shouldCancelBobHurt()) ci.cancel();
    }

    private static boolean shouldCancelBobHurt() {
        AnimationTicker ticker = bobFeature.get();
        if (!ticker.isEnabled()) {
            return false;
        }

        AnimationTicker.VisualSettings settings = ticker.getSettings();
        if (settings.bobMode == AnimationTicker.VisualSettings.BobMode.DEFAULT) {
            return false;
        }

        if (settings.bobMode == AnimationTicker.VisualSettings.BobMode.OFF) {
            return true;
        }

        // Only modes other than DEFAULT and OFF reach this test, and only an exact zero cancels. A
        // small nonzero scale such as 0.001 still runs bobHurt with scaled angles.
        return settings.bobScale == 0;
    }
}
