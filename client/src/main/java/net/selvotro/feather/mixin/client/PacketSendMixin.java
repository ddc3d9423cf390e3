/*
 * Lets ClientInfoProvider replace packets sent through class_8673.method_55845. When it resolves a
 * payload for the packet's comp_2194 value, a new class_9091 carrying that value and the payload
 * goes out on field_45589 and the original send is cancelled; a null payload lets the original
 * proceed.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ClientInfoProvider;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_8673;
import net.minecraft.class_9088;
import net.minecraft.class_9091;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin( class_8673.class )
public class PacketSendMixin
{

    @Unique
    private final Provider<ClientInfoProvider> clientInfoProvider = GuiceServices.getProvider(ClientInfoProvider.class);

    @Shadow
    @Final
    protected class_2535 field_45589;

    @Inject(method = "method_55845", at = @At("HEAD"), cancellable = true)
    private void onPacketSend( class_9088 packet, CallbackInfo ci ) {
        byte[] payload = this.clientInfoProvider.get().resolve(packet.comp_2194());
        if(payload == null) {
            return;
        }

        this.field_45589.method_10743((class_2596) new class_9091(packet.comp_2194(), payload));

        // The cancel comes after the replacement is sent, so exactly one packet leaves for this
        // call on either path.
        ci.cancel();
    }

}
