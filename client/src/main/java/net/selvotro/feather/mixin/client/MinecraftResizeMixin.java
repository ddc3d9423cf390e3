/*
 * After class_310.method_15993 finishes, notifies each RESIZE_LISTENERS listener with two values
 * read from the window held in field_1704.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ResizeListener;
import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftResizeMixin {

    @Shadow
    @Final
    private class_1041 field_1704;

    /**
     * require = 1 and allow = 1 make mixin application fail unless exactly one injection point
     * matches, so a changed target shows up at load time rather than as lost resize events.
     */
    @Inject(method = "method_15993", at = @At("TAIL"), require = 1, allow = 1)
    private void onResizeTail(CallbackInfo ci) {
        ResizeListener.RESIZE_LISTENERS.invoker().resize(field_1704.method_4489(), field_1704.method_4506());
    }
}
