/*
 * Cancels Yoga's PixelGrid.roundLayoutResultsToPixelGrid at its start, so computed layout
 * positions and sizes keep their fractional values instead of being rounded to whole pixels.
 */
package net.selvotro.feather.mixin.client;

import org.appliedenergistics.yoga.YogaNode;
import org.appliedenergistics.yoga.algorithm.PixelGrid;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PixelGrid.class, remap = false)
public class PixelGridMixin {
    @Inject(method = "roundLayoutResultsToPixelGrid", at = @At("HEAD"), cancellable = true)
    private static void onRoundLayout(YogaNode node, double absoluteLeft, double absoluteTop, CallbackInfo ci) {
        ci.cancel();
    }
}
