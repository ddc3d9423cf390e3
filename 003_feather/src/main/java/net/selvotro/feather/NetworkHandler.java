/*
 * Receives the end results of a Netty pipeline and passes them to a replaceable NetworkListener.
 * The handler remembers its channel while registered and forwards lifecycle events and decoded
 * Packet objects. It also offers sendPacket and close, which callers can use from any thread. The
 * handler records the ConnectionState and pushes each change into the PacketEncoder and
 * PacketDecoder of the same pipeline. When the listener is null, events are ignored, but inbound
 * messages are still released.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import org.jetbrains.annotations.NotNull;

public class NetworkHandler extends ChannelInboundHandlerAdapter {

  /**
   * Set on registration and cleared on unregistration; null before the first and after the second.
   */
  private Channel channel;
  private NetworkListener listener;

  /**
   * Starts at LOGIN, the same state PacketEncoder selects in its constructor.
   */
  private ConnectionState state = ConnectionState.LOGIN;

  public NetworkHandler(NetworkListener listener) {
    this.listener = listener;
  }

  @Override
  public void channelRegistered(ChannelHandlerContext context) {
    this.channel = context.channel();
    if (this.listener != null) {
      this.listener.onChannelRegistered();
    }
  }

  @Override
  public void channelUnregistered(ChannelHandlerContext context) {
    if (this.listener != null) {
      this.listener.onChannelUnregistered();
    }
    // Cleared after notifying the listener, so onChannelUnregistered can still reach the channel
    // through getChannel().
    this.channel = null;
  }

  @Override
  public void channelActive(ChannelHandlerContext context) {
    if (this.listener != null) {
      this.listener.onChannelActive();
    }
  }

  @Override
  public void channelInactive(ChannelHandlerContext context) {
    if (this.listener != null) {
      this.listener.onChannelInactive();
    }
  }

  /**
   * A Packet dispatches itself to the listener's matching handle overload. A ByteBuf that arrives
   * here was not decoded into a packet, so the connection is closed. An exception thrown by handle
   * is passed on by Netty to exceptionCaught.
   */
  @Override
  public void channelRead(ChannelHandlerContext context, Object msg) {
    try {
      if (listener == null) {
        return;
      }
      if (msg instanceof Packet) {
        Packet packet = (Packet) msg;
        packet.handle(this.listener);
      } else if (msg instanceof ByteBuf) {
        context.close();
      }
    } finally {
      // Runs on every path, including the early return for a null listener and exceptions from
      // handle, so that reference-counted messages are released. For objects that are not
      // reference-counted, the call does nothing.
      ReferenceCountUtil.release(msg);
    }
  }

  @Override
  public void exceptionCaught(ChannelHandlerContext context, Throwable e) {
    // Nothing is done once the channel is inactive. Exceptions from the listener are swallowed so
    // that the close below still happens.
    if (context.channel().isActive()) {
      if (this.listener != null) {
        try {
          this.listener.onExceptionCaught(e);
        } catch (Exception ignored) {
        }
      }
      context.close();
    }
  }

  /**
   * Messages are silently dropped while there is no channel or it is inactive. Writes use the void
   * promise, so the caller gets no future and write failures are not reported back to it.
   */
  public void sendPacket(Object message) {
    // Reading the field once means the check and the write use the same channel even if
    // unregistration clears the field in between.
    Channel channel = this.channel;
    if (channel != null && channel.isActive()) {
      if (channel.eventLoop().inEventLoop()) {
        channel.writeAndFlush(message, channel.voidPromise());
      } else {
        // Callers outside the event loop hand the write to the loop instead of writing from their
        // own thread.
        channel.eventLoop().execute(() -> channel.writeAndFlush(message, channel.voidPromise()));
      }
    }
  }

  public void close() {
    if (!this.isClosed()) {
      this.channel.close();
    }
  }

  /**
   * True only when a channel is present and inactive; with no channel this returns false.
   */
  public boolean isClosed() {
    Channel channel = this.channel;
    return channel != null && !channel.isActive();
  }

  public Channel getChannel() {
    return this.channel;
  }

  public NetworkListener getListener() {
    return this.listener;
  }

  public void setListener(NetworkListener listener) {
    this.listener = listener;
  }

  /**
   * Ignored while there is no channel. Otherwise it updates both codec handlers, so later packets
   * are encoded and decoded with the new state's registry.
   */
  public void setState(@NotNull ConnectionState state) {
    if (this.channel != null) {
      this.state = state;
      ((PacketEncoder) this.channel.pipeline().get(PacketEncoder.class)).setState(state);
      ((PacketDecoder) this.channel.pipeline().get(PacketDecoder.class)).setState(state);
    }
  }

  public ConnectionState getState() {
    return this.state;
  }
}
