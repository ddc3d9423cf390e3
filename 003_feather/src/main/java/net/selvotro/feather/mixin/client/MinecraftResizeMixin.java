/*
 * After resizeDisplay completes, reads two values from the shadowed field_1704 and passes them to
 * every ResizeCallback listener through the event's invoker.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ResizeCallback;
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
     * With require and allow both 1, Mixin fails unless exactly one TAIL point is found, so the
     * event fires once per resize call.
     */
    @Inject(method = "resizeDisplay", at = @At("TAIL"), require = 1, allow = 1)
    private void syncViewportSize(CallbackInfo ci) {
        ResizeCallback.EVENT.invoker().resize(field_1704.method_4489(), field_1704.method_4506());
    }

}
