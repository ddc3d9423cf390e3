/*
 * Runs channel setup whenever its observer fires, passing a fresh ChannelRegistrar to each
 * feature's registration hook in a fixed order. The registrar turns a channel name into a
 * RawPayload type and codec. It registers them with Fabric's play-phase payload registries and
 * attaches client receivers for server-to-client traffic. The raw-buffer helpers unwrap each
 * payload and hand its ByteBuf to the caller's consumer.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class ChannelRegistration implements Observer2 {

    @Override
    public void onChange(final ProxyContext context) {
       // A new registrar each time; it holds no state, so nothing carries over between calls.
       registerAll(new ChannelRegistrar());
    }

    /**
     * Every feature's channels and packets are added through the same registrar, in this order.
     * The "feather:client" channels are registered by FeatherServerMessageHandler.registerChannels
     * when ServerConnectionTracker starts.
     */
    private static void registerAll(final ChannelRegistrar registrar) {
        AppleSkinSync.register(registrar);
        BenchmarkMessagingHandler.registerHandlers(registrar);
        NetworkInitializer.registerPackets(registrar);
    }

    public static final class ChannelRegistrar {

        /**
         * Server-to-client only: the payload's buffer, not the payload itself, reaches the
         * receiver.
         */
        public void addS2C(final String channel, final Consumer<ByteBuf> receiver) {
            final class_8710.class_9154<RawPayload> type = RawPayload.typeFor(channel);
            final class_9139<ByteBuf, RawPayload> codec = RawPayload.streamCodec(channel);
            registerS2C(type, codec, payload -> receiver.accept(payload.buffer()));
        }

        /**
         * Client-to-server only, so it registers a codec but no receiver.
         */
        public void addC2S(final String channel) {
            final class_8710.class_9154<RawPayload> type = RawPayload.typeFor(channel);
            final class_9139<ByteBuf, RawPayload> codec = RawPayload.streamCodec(channel);
            registerC2S(type, codec);
        }

        public void addBidirectional(final String channel, final Consumer<ByteBuf> clientReceiver) {
            final class_8710.class_9154<RawPayload> type = RawPayload.typeFor(channel);
            final class_9139<ByteBuf, RawPayload> codec = RawPayload.streamCodec(channel);
            registerBidirectional(type, codec, payload -> clientReceiver.accept(payload.buffer()));
        }

        public <T extends class_8710> void registerS2C(final class_8710.class_9154<T> type,
                                                       final class_9139<? super class_9129, T> codec,
                                                       final Consumer<T> handler) {
            // The codec is registered with the play-phase server-to-client registry first. A
            // global receiver is then bound that drops the networking context and passes only the
            // payload to the handler.
            PayloadTypeRegistry.playS2C().register(type, codec);
            ClientPlayNetworking.registerGlobalReceiver(type, (payload, context) -> handler.accept(payload));
        }

        public <T extends class_8710> void registerC2S(final class_8710.class_9154<T> type,
                                                       final class_9139<? super class_9129, T> codec) {
            PayloadTypeRegistry.playC2S().register(type, codec);
        }

        public <T extends class_8710> void registerBidirectional(final class_8710.class_9154<T> type,
                                                                 final class_9139<? super class_9129, T> codec,
                                                                 final Consumer<T> clientHandler) {
            // Both directions share one type and codec; only incoming payloads reach the handler.
            registerS2C(type, codec, clientHandler);
            registerC2S(type, codec);
        }

        @Override
        public boolean equals(final Object o) {
            // Every instance equals every other and all share hash code 1, matching the
            // registrar's lack of fields.
            if (o == this) {
                return true;
            }
            if (!(o instanceof ChannelRegistrar)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return 1;
        }

        @Override
        public String toString() {
            return "RegisterChannelsProxy.Registrar()";
        }
    }

}
