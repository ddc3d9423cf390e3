/*
 * Drops a class_2708 packet before the class_634 handler method_11157 processes it whenever the
 * local player exists and PodiumController reports that player on the podium.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PodiumController;
import net.minecraft.class_2708;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class ClientPacketFilterMixin{

    @Inject(method = "method_11157", at = @At("HEAD"), cancellable = true)
    private void filterPacket(class_2708 packet, CallbackInfo callback) {
        final class_310 minecraft = class_310.method_1551();
        // With no player, such as before joining a world, every packet goes through unchanged.
        if (minecraft.field_1724 == null) return;

        if (PodiumController.isOnPodium(minecraft.field_1724)) callback.cancel();
    }
}
