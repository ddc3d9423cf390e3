/*
 * Payload-free packet: read and write touch no bytes, so only its ID is sent, and handle hands the
 * instance to onPacket.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import net.selvotro.feather.PacketCodec.Direction;

public class EmptyPacket implements Packet {

    @Override
    public void read(ByteBuf buf, Direction direction) {
    }

    @Override
    public void write(ByteBuf buf, Direction direction) {
    }

    @Override
    public void handle(ConnectionCallbacks callbacks) {
        callbacks.onPacket(this);
    }
}
