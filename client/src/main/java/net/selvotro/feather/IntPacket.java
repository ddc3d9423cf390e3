/*
 * Packet carrying one int, read and written as four fixed big-endian bytes by ByteBuf readInt and
 * writeInt rather than as a VarInt. handle passes the packet to the listener's handle.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import net.selvotro.feather.PacketBuffers.Direction;

public class IntPacket implements Packet {

    private int value;

    public IntPacket() {
    }

    public IntPacket(int value) {
        this.value = value;
    }

    @Override
    public void read(ByteBuf buf, Direction direction) {
        value = buf.readInt();
    }

    @Override
    public void write(ByteBuf buf, Direction direction) {
        buf.writeInt(value);
    }

    @Override
    public void handle(NetworkListener listener) {
        listener.handle(this);
    }

    public int getValue() {
        return value;
    }
}
