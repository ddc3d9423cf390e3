/*
 * Runs the client side of a proxy control connection. Once the channel is active it sends the
 * server token and waits for a frame whose first two bytes read "OK". From then on, each incoming
 * frame is read as a 16-byte player UUID that makes the ProxyConnector open a new splice
 * connection. The channel is captured at registration so later writes have a target.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.logging.log4j.Logger;

public class ConnectorControlHandler extends ChannelInboundHandlerAdapter {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ControlConnection");
    private final ProxyConnector connection;
    private Channel channel;
    /**
     * Set only by the reply check below; while it is false each frame is treated as the
     * authentication reply, so a reply other than "OK" is logged and the next frame is checked
     * again.
     */
    public boolean authenticated = false;

    public ConnectorControlHandler(
            ProxyConnector connection
    ) {
        this.connection = connection;
    }

    public void channelRegistered(ChannelHandlerContext ctx) {
        this.channel = ctx.channel();
    }

    public void channelActive(ChannelHandlerContext ctx) {
        sendToken();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (msg instanceof ByteBuf) {
            ByteBuf in = (ByteBuf) msg;
            try {
                if (!authenticated) {
                    if (in.readableBytes() >= 2) {
                        byte[] bytes = new byte[2];
                        in.readBytes(bytes);
                        String response = new String(bytes, StandardCharsets.UTF_8).trim();
                        if ("OK".equals(response)) {
                            authenticated = true;
                        } else {
                            LOGGER.info("Unexpected message control with proxy {}", this.connection.getProxyInfo().communicationHostname);
                        }
                    } else {
                        LOGGER.warn("Received insufficient bytes for authentication response from proxy {}", this.connection.getProxyInfo().communicationHostname);
                    }
                } else {
                    if (in.readableBytes() >= 16) {
                        // Read big-endian, most significant long first, which is the same layout
                        // ProxySpliceHandler writes the id back in on the splice connection.
                        long upperBits = in.readLong();
                        long lowerBits = in.readLong();
                        UUID uuid = new UUID(upperBits, lowerBits);
                        this.connection.connectSplice(uuid);
                    } else {
                        LOGGER.warn("Received insufficient bytes for UUID from proxy {}", this.connection.getProxyInfo().communicationHostname);
                    }
                }
            } finally {
                // The buffer is consumed here and not passed on, so it is released whichever
                // branch ran.
                in.release();
            }
        } else {
            LOGGER.debug("Ignored non-ByteBuf message from proxy {}", this.connection.getProxyInfo().communicationHostname);
        }
    }

    private void sendToken() {
        OpenWorldManager manager = GuiceServices.ServiceInjectors.getInjector().getInstance(OpenWorldManager.class);

        sendPacket(manager.getServerToken());
    }

    /**
     * Writes run directly when already on the channel's event loop and are otherwise submitted to
     * it; a failed write is fired into the pipeline as an exception. Requires channelRegistered to
     * have run, since channel is null before that.
     */
    public void sendPacket(Object data) {
        if (channel.eventLoop().inEventLoop()) {
            channel.writeAndFlush(data).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        } else {
            channel.eventLoop().submit(() ->
                    channel.writeAndFlush(data).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE)
            );
        }
    }

}
