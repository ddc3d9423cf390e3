// Stand-in for the maker's voice server (part of the replacement in this package): a TCP server on the loopback address at
// the port the client's voice settings name, speaking the link the client's VoiceClientHandler is written for. Frames
// carry a var-int length, then a var-int packet id and the packet's fields. A client first presents its session's
// access token, which the backend handed out: an unknown one gets the reason and is closed, a known one the empty
// accepted packet. Then its keep-alives are echoed, its question which players have voice is answered with those of
// them connected here, and the audio it broadcasts is relayed, with its sender's id, to each connected player it names.
package backend;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.util.concurrent.DefaultThreadFactory;

final class VoiceServer {
    /** The port the client's voice settings name (VoiceConfig.VOICE_PORT). */
    static final int PORT = 24917;
    /** Packet ids: from the client, and to it. */
    private static final int AUTH = 0, KEEP_ALIVE = 1, WHO_HAS_VOICE = 2, BROADCAST = 3;
    private static final int REASON = 0, ACCEPTED = 1, KEEP_ALIVE_REPLY = 2, AUDIO = 3, HAS_VOICE = 4;

    private final BackendState state;
    /** The connected clients that presented a known token, and their players. */
    private final Map<Channel, UUID> players = new ConcurrentHashMap<>();

    VoiceServer(BackendState state, int port) throws InterruptedException {
        this.state = state;
        new ServerBootstrap()
                .group(new NioEventLoopGroup(1, new DefaultThreadFactory("backend-voice", true)))
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        channel.pipeline().addLast(new ProtobufVarint32FrameDecoder(), new ProtobufVarint32LengthFieldPrepender(),
                                new SimpleChannelInboundHandler<ByteBuf>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
                                        receive(ctx.channel(), frame);
                                    }

                                    @Override
                                    public void channelInactive(ChannelHandlerContext ctx) {
                                        players.remove(ctx.channel());
                                    }
                                });
                    }
                })
                .bind(InetAddress.getLoopbackAddress(), port).sync();
    }

    private void receive(Channel channel, ByteBuf frame) {
        int id = readVarInt(frame);
        UUID player = this.players.get(channel);
        if (id == AUTH) {
            byte[] token = new byte[readVarInt(frame)];
            frame.readBytes(token);
            UUID known;
            synchronized (this.state) {
                known = this.state.tokens.get(new String(token, StandardCharsets.UTF_8));
            }
            if (known == null) {
                ByteBuf reason = packet(REASON);
                byte[] text = "Unknown or expired token".getBytes(StandardCharsets.UTF_8);
                writeVarInt(reason, text.length);
                channel.writeAndFlush(reason.writeBytes(text)).addListener(ChannelFutureListener.CLOSE);
                return;
            }
            this.players.put(channel, known);
            channel.writeAndFlush(packet(ACCEPTED));
            this.state.log.accept("[voice] " + this.state.player(known).name + " connected");
        } else if (player == null) {
            channel.close(); // nothing before the token
        } else if (id == KEEP_ALIVE) {
            channel.writeAndFlush(packet(KEEP_ALIVE_REPLY).writeInt(frame.readInt()));
        } else if (id == WHO_HAS_VOICE) {
            Set<UUID> asked = readIds(frame);
            asked.retainAll(this.players.values());
            ByteBuf reply = packet(HAS_VOICE);
            writeVarInt(reply, asked.size());
            asked.forEach(uuid -> reply.writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits()));
            channel.writeAndFlush(reply);
        } else if (id == BROADCAST) {
            Set<UUID> to = readIds(frame);
            byte[] audio = new byte[readVarInt(frame)];
            frame.readBytes(audio);
            int relayed = 0;
            for (Map.Entry<Channel, UUID> listener : this.players.entrySet()) {
                if (listener.getKey() != channel && to.contains(listener.getValue())) {
                    ByteBuf out = packet(AUDIO).writeLong(player.getMostSignificantBits()).writeLong(player.getLeastSignificantBits());
                    writeVarInt(out, audio.length);
                    listener.getKey().writeAndFlush(out.writeBytes(audio));
                    relayed++;
                }
            }
            this.state.log.accept("[voice] " + audio.length + " bytes of audio from " + this.state.player(player).name + " for "
                    + to.size() + " players, relayed to " + relayed);
        }
    }

    private static Set<UUID> readIds(ByteBuf frame) {
        Set<UUID> ids = new LinkedHashSet<>();
        for (int i = readVarInt(frame); i > 0; i--) {
            ids.add(new UUID(frame.readLong(), frame.readLong()));
        }
        return ids;
    }

    private static ByteBuf packet(int id) {
        ByteBuf buf = Unpooled.buffer();
        writeVarInt(buf, id);
        return buf;
    }

    private static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if (b >= 0) {
                break;
            }
        }
        return value;
    }

    private static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }
}
