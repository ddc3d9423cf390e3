/*
 * Calls PendingTickCounter.signal() at the head of every method_12253 call on class_2826, so the
 * counter is told before the method body runs.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PendingTickCounter;
import net.minecraft.class_2826;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2826.class)
public abstract class ChunkSectionMixin {

    /**
     * require = 1 makes mixin application fail when this injection matches no target, instead of
     * silently dropping the signal.
     */
    @Inject(method = "method_12253", at = @At("HEAD"), require = 1)
    private void feather$signalPendingTick(CallbackInfo ci) {
        PendingTickCounter.signal();
    }

}
