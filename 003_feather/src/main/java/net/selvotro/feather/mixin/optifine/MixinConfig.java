/*
 * Hooks OptiFine's Config class, if it is present, at the head of two boolean queries.
 * isFastRender always returns false. isShaders returns false only while OptifineCompat reports
 * enabled and a world is loaded. @Pseudo allows the target class to be absent, and remap = false
 * keeps its names unmapped.
 */
package net.selvotro.feather.mixin.optifine;

import net.selvotro.feather.ClientState;
import net.selvotro.feather.OptifineCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.optifine.Config", remap = false, priority = 1001)
public class MixinConfig {

    @Inject(method = "isFastRender()Z", at = @At("HEAD"), cancellable = true, remap = false)
    private static void disableFastRender(CallbackInfoReturnable<Boolean> returnable) {
        returnable.setReturnValue(false);
    }

    @Inject(method = "isShaders()Z", at = @At("HEAD"), cancellable = true, remap = false)
    private static void disableOptifineShadersRendering(CallbackInfoReturnable<Boolean> returnable) {
        // When this condition fails, no return value is set, so the original isShaders body runs
        // and its own value stands.
        if (OptifineCompat.OptifineState.enabled && ClientState.isWorldLoaded()) {
            returnable.setReturnValue(false);
        }
    }
}
