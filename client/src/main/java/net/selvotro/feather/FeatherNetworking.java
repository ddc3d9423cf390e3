/*
 * Sends and receives raw byte messages on named plugin channels through the Fabric networking API.
 * registerReceiver registers one FeatherPayload type per channel for both directions and forwards
 * each received payload's bytes to a RawMessageListener. send wraps bytes in a payload for a
 * channel. FeatherPayload writes its byte array as-is and reads back all remaining bytes, so the
 * channel adds no length prefix or framing of its own.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.NotNull;

class FeatherNetworking {
    
    static void registerReceiver(@NotNull String channel, @NotNull RawMessageListener messageListener) {
        class_8710.class_9154<FeatherPayload> payloadIdentifier = FeatherPayload.identifier(channel);

        // The incoming codec comes from codecFor, so decoded payloads carry this channel's type.
        // The outgoing side uses CODEC, whose decoder leaves the type null.
        PayloadTypeRegistry.playS2C().register(payloadIdentifier, FeatherPayload.codecFor(payloadIdentifier));
        PayloadTypeRegistry.playC2S().register(payloadIdentifier, FeatherPayload.CODEC);
        
        // Only the byte array reaches the listener; which channel it came from is fixed by where
        // the listener was registered.
        ClientPlayNetworking.registerGlobalReceiver(payloadIdentifier, (featherPayload, context) -> messageListener.onMessage(featherPayload.data));
    }
    
    static void send(@NotNull String channel, byte[] message) {
        // With no connection the message is dropped silently; nothing is queued or reported.
        final class_634 connection = class_310.method_1551().method_1562();
        if (connection == null)
            return;

        FeatherPayload payload = new FeatherPayload(FeatherPayload.identifier(channel), message);
        ClientPlayNetworking.send(payload);
    }
    
    /**
     * Copies every readable byte and advances the reader index past them, so the payload takes the
     * rest of the buffer.
     */
    static byte[] readBytes(ByteBuf buffer) {
        int length = buffer.readableBytes();
        byte[] data = new byte[length];
        
        buffer.readBytes(data, 0, length);
        
        return data;
    }
    
    static class FeatherPayload implements class_8710 {
        public static final class_9139<class_2540, FeatherPayload> CODEC = class_9139.method_56438(FeatherPayload::write, FeatherPayload::new);

        private final class_8710.class_9154<FeatherPayload> type;
        final byte[] data;

        public FeatherPayload(class_2540 buf) {
            this(null, FeatherNetworking.readBytes(buf));
        }
        
        public FeatherPayload(class_8710.class_9154<FeatherPayload> type, class_2540 buf) {
            this(type, FeatherNetworking.readBytes(buf));
        }

        public FeatherPayload(class_8710.class_9154<FeatherPayload> type, byte[] data) {
            this.type = type;
            this.data = data;
        }

        private void write(class_2540 buf) {
            buf.method_52983(this.data);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return this.type;
        }
        
        /**
         * Builds the payload type from the channel string through Identifiers.fromPath, e.g. for
         * "feather:client".
         */
        public static class_8710.class_9154<FeatherPayload> identifier(String identifier) {
            return new class_8710.class_9154(Identifiers.fromPath(identifier));
        }
        
        public static class_9139<class_2540, FeatherPayload> codecFor(class_8710.class_9154<FeatherPayload> type) {
            return class_9139.method_56438(FeatherPayload::write, buf -> new FeatherPayload(type, buf));
        }
    }
}
