/*
 * Fires PostInitCallback.POST_INIT with the screen each time class_437's method_25423(II)V
 * completes, so listeners run only after that method's body has finished.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PostInitCallback;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Post-init callback for screens
 */
@Mixin(value = class_437.class)
public class ScreenInitMixin {

    @Inject(
            method = "method_25423(II)V",
            at = @At("TAIL")
    )
    protected void onInit(CallbackInfo ci) {
        // The cast through Object lets the mixin pass itself as a class_437.
        PostInitCallback.POST_INIT.invoker().postInitialization((class_437) (Object) this);
    }
}
