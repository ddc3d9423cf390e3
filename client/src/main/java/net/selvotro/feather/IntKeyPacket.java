/*
 * Packet carrying one int. encode reads that int from the buffer into key, decode writes key out,
 * and handlePacket passes the packet to the listener.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

public class IntKeyPacket implements PacketSerializer {

    private int key;

    /**
     * key stays 0 until encode fills it.
     */
    public IntKeyPacket() {

    }

    public IntKeyPacket(int key) {
        this.key = key;
    }

    @Override
    public void encode(ByteBuf in, PacketBuffers.Direction direction) {
        this.key = in.readInt();
    }

    @Override
    public void decode(ByteBuf out, PacketBuffers.Direction direction) {
        out.writeInt(this.key);
    }

    @Override
    public void handlePacket(PacketListener2 handler) {
        handler.onPacket(this);
    }

    public int getKey() {
        return key;
    }
}
