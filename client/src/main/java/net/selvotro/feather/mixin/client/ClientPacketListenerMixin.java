/*
 * Hooks the start of method_55845 in class_635 and asks ClientInfoProvider to resolve the packet's
 * comp_2194 value. When a payload comes back, it sends a class_9091 carrying that value and
 * payload over field_3707 and cancels the original handler. A null result leaves the original
 * handling untouched.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ClientInfoProvider;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2535;
import net.minecraft.class_635;
import net.minecraft.class_9088;
import net.minecraft.class_9091;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_635.class)
public class ClientPacketListenerMixin {

    @Unique
    private final Provider<ClientInfoProvider> feather$clientInfoProvider = GuiceServices.getProvider(ClientInfoProvider.class);

    @Shadow @Final private class_2535 field_3707;

    // Answers the request with our own payload when one is available.
    @Inject(method = "method_55845", at = @At("HEAD"), cancellable = true)
    private void feather$handleRequest(class_9088 packet, CallbackInfo ci) {
        byte[] payload = this.feather$clientInfoProvider.get().resolve(packet.comp_2194());
        // Returning without cancelling lets the original method_55845 body run as usual.
        if (payload == null) {
            return;
        }

        this.field_3707.method_10743(new class_9091(packet.comp_2194(), payload));
        // Cancelling after the send stops the original handler from also answering the same
        // request.
        ci.cancel();
    }

}
