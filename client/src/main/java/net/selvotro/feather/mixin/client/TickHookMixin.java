/*
 * Each time method_15530 writes field_15806, this signals PendingTickCounter and enables
 * LightCaches just before the write.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.LightCaches;
import net.selvotro.feather.PendingTickCounter;
import net.minecraft.class_3560;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3560.class)
public abstract class TickHookMixin {

    /**
     * require = 0 lets the mixin load without error when the field write is not found; in that
     * case neither call ever happens.
     */
    @Inject(
            method = "method_15530",
            at = @At(value = "FIELD", target = "Lnet/minecraft/class_3560;field_15806:Lnet/minecraft/class_3556;", opcode = Opcodes.PUTFIELD),
            require = 0
    )
    private void onTickFieldWrite(CallbackInfo ci) {
        PendingTickCounter.signal();
        LightCaches.enable();
    }
}
