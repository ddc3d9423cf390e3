/*
 * Contract for protocol messages: read and write are told the direction, and handle hands the
 * packet to a ConnectionCallbacks.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

public interface Packet {
    void read(ByteBuf buf, Protocol.Direction direction);

    void write(ByteBuf buf, Protocol.Direction direction);

    void handle(ConnectionCallbacks listener);
}
