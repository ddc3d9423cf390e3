// Stand-in for the maker's open-world relay (part of the replacement in this package): the relay that the backend's relay
// list names, on the loopback address. Its control side speaks the link the client's ProxyControlHandler is written for:
// frames of a 4-byte length, the first the server token the backend handed the hosting player, answered "OK" when the
// backend issued it (the open world is then on the relay), else "NO" and closed. Its splice side, where the client would
// connect for each player the relay announces, is listed; no player reaches the relay's public side here, so it
// announces none and a connection to the splice side is closed.
package backend;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.util.concurrent.DefaultThreadFactory;

final class Relay {
    private final BackendState state;
    private final NioEventLoopGroup group = new NioEventLoopGroup(1, new DefaultThreadFactory("backend-relay", true));

    /** Starts both sides on free loopback ports and adds the relay to the backend's relay list. */
    Relay(BackendState state) throws InterruptedException {
        this.state = state;
        int control = this.listen(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel channel) {
                channel.pipeline().addLast(new LengthFieldBasedFrameDecoder(1024, 0, 4, 0, 4), new LengthFieldPrepender(4), new Control());
            }
        });
        int splice = this.listen(new ChannelInboundHandlerAdapter() {
            @Override
            public void channelActive(ChannelHandlerContext ctx) {
                state.log.accept("[relay] no player waits for a splice here; closed");
                ctx.close();
            }
        });
        JsonObject entry = new JsonObject();
        entry.addProperty("server_communication_hostname", "127.0.0.1:" + control);
        entry.addProperty("server_connection_hostname", "127.0.0.1:" + splice);
        synchronized (state) {
            state.relays.add(entry);
        }
    }

    private int listen(ChannelHandler handler) throws InterruptedException {
        Channel server = new ServerBootstrap().group(this.group).channel(NioServerSocketChannel.class).childHandler(handler)
                .bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).sync().channel();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    /** One hosting client's control link: its server token, then the link held open while its open world runs. */
    private final class Control extends SimpleChannelInboundHandler<ByteBuf> {
        private BackendState.Player host;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
            if (this.host != null) {
                return;
            }
            String token = frame.toString(StandardCharsets.UTF_8);
            synchronized (state) {
                this.host = state.player(state.serverTokens.get(token));
            }
            if (this.host == null) {
                state.log.accept("[relay] control link refused: the server token was not issued by the backend");
                ctx.writeAndFlush(Unpooled.copiedBuffer("NO", StandardCharsets.UTF_8)).addListener(ChannelFutureListener.CLOSE);
                return;
            }
            state.log.accept("[relay] control link of " + this.host.name + " authenticated: its open world is on the relay");
            ctx.writeAndFlush(Unpooled.copiedBuffer("OK", StandardCharsets.UTF_8));
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (this.host != null) {
                state.log.accept("[relay] control link of " + this.host.name + " closed: its open world left the relay");
            }
        }
    }
}
