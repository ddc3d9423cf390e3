/*
 * Base for client-to-server senders: each message gets an envelope root through initPacket, the
 * subclass fills its body, and sendMessage writes it on the Netty channel from whichever thread
 * calls. The constructor does not set the channel, so a subclass must assign it before any send;
 * the shared state is held in cache.
 */
package net.selvotro.feather;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;

import org.capnproto.MessageBuilder;
import org.jetbrains.annotations.NotNull;

public abstract class PacketSenderBase {

    protected @NotNull Channel channel;

    protected final @NotNull RedstoneState cache;

    protected PacketSenderBase(@NotNull RedstoneState cache) {
        this.cache = cache;
    }

    @NotNull
    protected ClientMessages.Envelope.Body.BodyBuilder initPacket(MessageBuilder messageBuilder) {
        return messageBuilder.<ClientMessages.Envelope.EnvelopeBuilder>initRoot(ClientMessages.Envelope.factory)
                .getBody();
    }

    // Writes on the channel's event loop, scheduling the write there when called from another thread.
    protected void sendMessage(MessageBuilder messageBuilder) {
        if (channel.eventLoop().inEventLoop()) {
            // FIRE_EXCEPTION_ON_FAILURE passes a failed write to the pipeline's exception handling
            // instead of dropping it.
            channel.writeAndFlush(messageBuilder).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        } else {
            channel.eventLoop().submit(() -> {
                channel.writeAndFlush(messageBuilder).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
            });
        }
    }

    public Channel getChannel() {
        return channel;
    }

}
