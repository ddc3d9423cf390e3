package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

/**
 * A packet of the feather connection: encode reads its fields from a received buffer, decode
 * writes them for sending (PacketEncoder), and handlePacket hands it to the session's listener.
 */
public interface PacketSerializer {

    void encode(ByteBuf in, PacketBuffers.Direction direction);

    void decode(ByteBuf out, PacketBuffers.Direction direction);

    void handlePacket(PacketListener2 listener);
}
