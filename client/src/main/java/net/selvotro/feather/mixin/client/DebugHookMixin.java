/*
 * Each time method_70890 of class_11228 returns, an injected call to SharedFence.release runs, so
 * the release follows that method's own work.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.SharedFence;
import net.minecraft.class_11228;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_11228.class)
public class DebugHookMixin {
    @Inject(method = "method_70890", at = @At("RETURN"))
    private void feather$releaseFence(CallbackInfo ci) {
        SharedFence.release();
    }
}
