/*
 * Packet with no payload: reading and writing touch no bytes, and handling passes the instance to
 * the listener's handlePacketE.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

public class EmptyPacket implements Packet {

    @Override
    public void read(ByteBuf buf, PacketSerializer.Direction direction) {
    }

    @Override
    public void write(ByteBuf out, PacketSerializer.Direction direction) {
    }

    @Override
    public void handle(NetworkListener handler) {
        handler.handlePacketE(this);
    }
}
