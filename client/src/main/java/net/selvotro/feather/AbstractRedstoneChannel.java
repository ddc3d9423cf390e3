/*
 * Base for senders that build Cap'n Proto ClientPacket messages and write them to a Netty channel;
 * subclasses must assign channel before send is called, since the constructor leaves it null.
 */
package net.selvotro.feather;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;

import org.capnproto.MessageBuilder;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractRedstoneChannel {

    @NotNull protected Channel channel;
    @NotNull protected final RedstoneHandler redstoneHandler;

    protected AbstractRedstoneChannel(@NotNull RedstoneHandler redstoneHandler) {
        this.redstoneHandler = redstoneHandler;
    }

    @NotNull
    protected WishProtocol.ClientPacket.Type.Builder getRootMessage(MessageBuilder msg) {
        WishProtocol.ClientPacket.Builder wrapper = msg.initRoot(WishProtocol.ClientPacket.factory);
        return wrapper.getType();
    }

    // Writes on the channel's event loop thread
    protected void send(MessageBuilder msg) {
        if (channel.eventLoop().inEventLoop()) {
            // FIRE_EXCEPTION_ON_FAILURE turns a failed write into a pipeline exception instead of
            // letting it pass silently.
            channel.writeAndFlush(msg).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        } else {
            channel.eventLoop().submit(() -> channel.writeAndFlush(msg).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE));
        }
    }

    public Channel getChannel() {
        return channel;
    }
}
