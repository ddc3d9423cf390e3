/*
 * Replaces the frame decoder and encoder that class_2535 creates with LengthPrefixedDecoder and
 * PacketLengthEncoder unless the connection is memory-only. Each hook runs at the method head and
 * sets a return value on a cancellable callback, which ends the vanilla method there. Memory-only
 * connections fall through to the vanilla handlers. The decoder is handed the same class_8762
 * monitor that method_59852 received.
 */
package net.selvotro.feather.mixin.client;

import io.netty.channel.ChannelInboundHandler;
import io.netty.channel.ChannelOutboundHandler;

import net.selvotro.feather.LengthPrefixedDecoder;
import net.selvotro.feather.PacketLengthEncoder;
import net.minecraft.class_2535;
import net.minecraft.class_8762;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2535.class)
public class ConnectionMixin {
    // Non-memory connections use the custom frame handlers
    @Inject(method = "method_59852", at = @At("HEAD"), cancellable = true)
    private static void wrapDecoder(class_8762 monitor, boolean memoryOnly, CallbackInfoReturnable<ChannelInboundHandler> cir) {
        if (!memoryOnly) {
            cir.setReturnValue(new LengthPrefixedDecoder(monitor));
        }
    }

    @Inject(method = "method_59853", at = @At("HEAD"), cancellable = true)
    private static void wrapEncoder(boolean memoryOnly, CallbackInfoReturnable<ChannelOutboundHandler> cir) {
        if (!memoryOnly) {
            cir.setReturnValue(new PacketLengthEncoder());
        }
    }
}
