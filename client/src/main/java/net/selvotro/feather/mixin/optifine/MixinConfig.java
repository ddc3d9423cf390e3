/*
 * Overrides two static OptiFine Config queries: isFastRender always reports false, and isShaders
 * reports false only on the render thread while OptiFineMod.OptifineState.active is set.
 */
package net.selvotro.feather.mixin.optifine;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.OptiFineMod;
import net.selvotro.feather.WishMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@ModuleId(id = "optifine==0")
@Mixin(targets = "net/optifine/Config", priority = 1001, remap = false)
@Pseudo
public class MixinConfig {

    @Inject(
            method = "isFastRender()Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void disableFastRender(CallbackInfoReturnable<Boolean> ci) {
        // Cancels at HEAD, so isFastRender always returns false.
        ci.setReturnValue(false);
    }

    /**
     * Both conditions are read on every call, so the override follows changes to the flag and to
     * the calling thread.
     */
    @Inject(
            method = "isShaders()Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void disableOptifineShadersRendering(CallbackInfoReturnable<Boolean> ci) {
        // When inactive or off the render thread, the original isShaders result is kept.
        if (!OptiFineMod.OptifineState.active || !WishMod.isOnRenderThread()) {
            return;
        }

        // Example: active and on the render thread, isShaders returns false whatever OptiFine's
        // own setting says.
        ci.setReturnValue(false);
    }

}
