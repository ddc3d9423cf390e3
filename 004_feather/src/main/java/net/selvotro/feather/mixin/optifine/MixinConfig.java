/*
 * Forces OptiFine's Config queries through head injections. isFastRender always returns false, and
 * isShaders returns false only while the OptiFine compatibility state is active and FeatherCore
 * reports in-game. @Pseudo lets the mixin apply even when the target class is missing at build
 * time.
 */
package net.selvotro.feather.mixin.optifine;

import net.selvotro.feather.FeatherCore;
import net.selvotro.feather.OptiFineCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.optifine.Config", remap = false, priority = 1001)
public class MixinConfig {

    @Inject(method = "isFastRender()Z", at = @At("HEAD"), cancellable = true, remap = false)
    private static void disableFastRender(CallbackInfoReturnable<Boolean> cir) {

        cir.setReturnValue(false);
    }

    @Inject(method = "isShaders()Z", at = @At("HEAD"), cancellable = true, remap = false)
    private static void disableOptifineShadersRendering(CallbackInfoReturnable<Boolean> cir) {

        // Outside that state, OptiFine's original isShaders result is kept.
        if (OptiFineCompat.OptiFineState.active && FeatherCore.isInGame()) {
            cir.setReturnValue(false);
        }
    }
}
