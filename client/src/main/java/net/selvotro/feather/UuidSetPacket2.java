/*
 * Inbound-only packet that decodes a set of UUIDs. write sends nothing, and handling passes the
 * packet to the listener.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class UuidSetPacket2 implements Packet {

  private Set<UUID> uuids;

  @Override
  public void read(ByteBuf buf, PacketBuffers.Direction direction) {
    // A fresh set is made on each read, so a reused packet never keeps UUIDs from an earlier read.
    this.uuids = new HashSet<UUID>();

    // The count is a var-int. A zero or negative count leaves the set empty, and repeated UUIDs
    // collapse, so the set can be smaller than count.
    int count = VarIntCodec.readVarInt(buf);

    for (int i = 0; i < count; i++) {
      this.uuids.add(PacketBuffers.readUuid(buf));
    }
  }

  @Override
  public void write(ByteBuf out, PacketBuffers.Direction direction) {}

  @Override
  public void handle(NetworkListener handler) {
    handler.handle(this);
  }

  public Set<UUID> getUuids() {
    return this.uuids;
  }
}
