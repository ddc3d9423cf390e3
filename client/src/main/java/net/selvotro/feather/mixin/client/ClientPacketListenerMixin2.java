/*
 * Calls onTick on the listener obtained from TickListener.TICK_LISTENERS each time
 * class_634.method_11079 starts, before any of that method's own code runs.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.TickListener;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class ClientPacketListenerMixin2 {

    @Inject(method = "method_11079", at = @At("HEAD"))
    public void onPacketTick(CallbackInfo ci) {
        TickListener.TICK_LISTENERS.getListener().onTick();
    }
}
