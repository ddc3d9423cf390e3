/*
 * Shared sending base. Subclasses build messages on the body that getRoot returns and hand them to
 * send, which writes them on the channel's event loop. The connection holder is fixed at
 * construction; subclasses assign the channel later.
 */
package net.selvotro.feather;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;

import org.capnproto.MessageBuilder;
import org.jetbrains.annotations.NotNull;

public abstract class MessageSenderBase {

    protected @NotNull final ConnectionHolder services;
    protected @NotNull Channel channel;

    protected MessageSenderBase(@NotNull ConnectionHolder connection) {
        this.services = connection;
    }

    @NotNull
    protected TelemetryProto.ClientMessage.Body.BodyBuilder getRoot(MessageBuilder message) {
        return message.<TelemetryProto.ClientMessage.ClientMessageBuilder>initRoot(TelemetryProto.ClientMessage.factory).initBody();
    }

    protected void send(MessageBuilder message) {
        if (channel.eventLoop().inEventLoop()) {
            // Writes immediately when already on the event loop and otherwise queues the same
            // write there; a failed write fires an exception through the pipeline.
            channel.writeAndFlush(message).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        } else {
            channel.eventLoop().submit(() ->
                channel.writeAndFlush(message).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE));
        }
    }

    public Channel getChannel() {
        return channel;
    }
}
