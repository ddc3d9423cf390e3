/*
 * Thin wrappers over Fabric's ClientPlayNetworking: byte arrays and ByteBufs are sent on a named
 * channel as a RawPayload, typed payloads are passed straight through, and canSend asks whether a
 * payload type is sendable.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public class ClientPacketSender {
    public static void send(String channel, ByteBuf buf) {
        ClientPlayNetworking.send(RawPayload.create(channel, buf));
    }

    public static void sendBytes(String channel, byte[] packet) {
        class_310 mc = class_310.method_1551();
        // Byte sends are silently dropped while method_1562 returns null, before any buffer is
        // wrapped.
        if (mc.method_1562() == null) {
            return;
        }

        send(channel, Unpooled.wrappedBuffer(packet));
    }

    public static void send(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        return ClientPlayNetworking.canSend(type);
    }
}
