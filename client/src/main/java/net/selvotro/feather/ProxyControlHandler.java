/*
 * Netty handler for a proxy control channel: once active it sends the server token, expects a
 * two-byte "OK" reply, and from then on treats each incoming buffer as a 16-byte connection UUID
 * passed to connectSplice. The authenticated flag is the only state switching between these
 * phases.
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

public class ProxyControlHandler extends ChannelInboundHandlerAdapter {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ControlConnection");

    private final ProxyConnection connection;
    /**
     * Set in channelRegistered; send dereferences it, so send must not run earlier.
     */
    private Channel channel;

    public boolean authenticated = false;

    public ProxyControlHandler(ProxyConnection connection) {
        this.connection = connection;
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) {
        this.channel = ctx.channel();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        this.sendToken();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof ByteBuf byteBuf) {
            try {
                // Only the first two bytes are decoded and compared after trimming; any other
                // reply is logged and the handler stays unauthenticated, so the next message is
                // again read as a reply.
                if (!this.authenticated) {
                    if (byteBuf.readableBytes() >= 2) {
                        byte[] responseBytes = new byte[2];
                        byteBuf.readBytes(responseBytes);
                        String response = new String(responseBytes, StandardCharsets.UTF_8);
                        if ("OK".equals(response.trim())) {
                            this.authenticated = true;
                        } else {
                            LOGGER.info("Unexpected message control with proxy {}", this.connection.getProxyEntry().communicationHostname);
                        }
                    } else {
                        LOGGER.warn("Received insufficient bytes for authentication response from proxy {}", this.connection.getProxyEntry().communicationHostname);
                    }
                } else {
                    // The UUID is built from two big-endian longs; shorter buffers are dropped,
                    // and bytes past 16 are discarded with the buffer.
                    if (byteBuf.readableBytes() >= 16) {
                        long mostSigBits = byteBuf.readLong();
                        long leastSigBits = byteBuf.readLong();
                        UUID connectionId = new UUID(mostSigBits, leastSigBits);
                        this.connection.connectSplice(connectionId);
                    } else {
                        LOGGER.warn("Received insufficient bytes for UUID from proxy {}", this.connection.getProxyEntry().communicationHostname);
                    }
                }
            } finally {
                // The message is consumed rather than passed on, so it is released on every path,
                // even if connectSplice throws.
                byteBuf.release();
            }
        } else {
            // Non-ByteBuf messages are only logged, neither released nor forwarded.
            LOGGER.debug("Ignored non-ByteBuf message from proxy {}", this.connection.getProxyEntry().communicationHostname);
        }
    }

    private void sendToken() {
        ProxyModule proxyModule = Bootstrapper.getInjector().getInstance(ProxyModule.class);
        String token = proxyModule.getServerToken();
        this.send(token);
    }

    public void send(Object msg) {
        // Writes always run on the channel's event loop, directly or as a submitted task; a failed
        // write fires an exception through the pipeline.
        if (this.channel.eventLoop().inEventLoop()) {
            this.channel.writeAndFlush(msg).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
        } else {
            this.channel.eventLoop().submit(() -> {
                this.channel.writeAndFlush(msg).addListener(ChannelFutureListener.FIRE_EXCEPTION_ON_FAILURE);
            });
        }
    }
}
