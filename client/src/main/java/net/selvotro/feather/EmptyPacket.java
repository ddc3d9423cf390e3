/*
 * Payload-free packet: both buffer methods write and read nothing, and handling passes the packet
 * itself to the listener's onPacket.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

public class EmptyPacket implements PacketSerializer {
    public EmptyPacket() {}

    @Override
    public void encode(ByteBuf in, PacketBuffers.Direction direction) {}

    @Override
    public void decode(ByteBuf out, PacketBuffers.Direction direction) {}

    @Override
    public void handlePacket(PacketListener2 handler) {
        handler.onPacket(this);
    }
}
