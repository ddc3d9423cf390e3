/*
 * A packet reads itself from a buffer, writes itself to a buffer, and dispatches to the listener's
 * matching overload.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

public interface Packet {
  void read(ByteBuf buf, PacketBuffers.Direction direction);

  void write(ByteBuf buf, PacketBuffers.Direction direction);

  void handle(NetworkListener listener);
}
