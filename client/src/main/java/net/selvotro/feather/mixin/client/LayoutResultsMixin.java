/*
 * Makes Yoga's LayoutResults.reset reset the CachedMeasurement objects already in
 * cachedMeasurements instead of constructing new ones, and skips the reset entirely while
 * generationCount is 0.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import org.appliedenergistics.yoga.algorithm.SizingMode;
import org.appliedenergistics.yoga.node.CachedMeasurement;
import org.appliedenergistics.yoga.node.LayoutResults;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LayoutResults.class, remap = false)
public class LayoutResultsMixin {

    @Shadow
    @Final
    public CachedMeasurement[] cachedMeasurements;

    @Shadow
    public int generationCount;

    @WrapOperation(
            method = "reset",
            at = @At(value = "NEW", target = "()Lorg/appliedenergistics/yoga/node/CachedMeasurement;"))
    private CachedMeasurement initCachedMeasurement(final Operation<CachedMeasurement> original, @Local(name = "i") final int i) {
        // reuse the existing measurement instead of allocating a new one
        cachedMeasurements[i].availableHeight = -1;
        // Every slot gets the same values: both sizes -1 and both sizing modes MAX_CONTENT. Slot i
        // must already hold an object, or this throws NullPointerException.
        cachedMeasurements[i].availableWidth = -1;
        cachedMeasurements[i].widthSizingMode = SizingMode.MAX_CONTENT;
        cachedMeasurements[i].heightSizingMode = SizingMode.MAX_CONTENT;
        cachedMeasurements[i].computedWidth = -1;
        cachedMeasurements[i].computedHeight = -1;
        // i is the reset loop's local, captured by name, so the object returned is the one already
        // at that index and nothing new is allocated.
        return cachedMeasurements[i];
    }

    @Inject(method = "reset", at = @At("HEAD"), cancellable = true)
    private void skipResetWhenEmpty(CallbackInfo ci) {
        // While generationCount is 0, the whole reset body is skipped, including the slot resets
        // above.
        if (this.generationCount == 0) {
            ci.cancel();
        }
    }

}
