/*
 * Cancels zeroOutLayoutRecursively in Yoga's CalculateLayout where it is about to call
 * cloneChildrenIfNeeded on the node, so that call and the rest of the method are skipped. remap =
 * false keeps the target and method names as written.
 */
package net.selvotro.feather.mixin.client;

import org.appliedenergistics.yoga.YogaNode;
import org.appliedenergistics.yoga.algorithm.CalculateLayout;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CalculateLayout.class, remap = false)
public class YogaLayoutMixin {

    @Inject(
        method = "zeroOutLayoutRecursively",
        at = @At(value = "INVOKE", target = "Lorg/appliedenergistics/yoga/YogaNode;cloneChildrenIfNeeded()V"),
        cancellable = true
    )
    private static void cancelChildClone(YogaNode node, CallbackInfo ci) {
        ci.cancel();
    }
}
