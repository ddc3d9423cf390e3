/*
 * Calls PendingTickCounter.signal at the start of each method_12326 call on class_2841. The
 * class_2540 argument is received but not read.
 */
package net.selvotro.feather.mixin.client;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import net.selvotro.feather.PendingTickCounter;
import net.minecraft.class_2540;
import net.minecraft.class_2841;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ProfileDisable
@Mixin(class_2841.class)
public abstract class PacketValueMixin {

    private Object passThroughSignal(Object value) {
        PendingTickCounter.signal();
        return value;
    }

    private Object passThroughSignalAlt(Object value) {
        PendingTickCounter.signal();
        return value;
    }

    /**
     * require = 1 makes mixin application fail outright if method_12326 cannot be matched, rather
     * than skipping the hook without notice.
     */
    @Inject(method = "method_12326", at = @At("HEAD"), require = 1)
    private void onPacketBuffer(class_2540 buffer, CallbackInfo ci) {
        PendingTickCounter.signal();
    }
}
