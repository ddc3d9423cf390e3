package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.Set;
import java.util.UUID;

public class UuidSetAndDataPacket implements Packet {

  private Set<UUID> uuids;
  private byte[] data;

  public UuidSetAndDataPacket() {
  }

  public UuidSetAndDataPacket(Set<UUID> uuids, byte[] data) {
    this.uuids = uuids;
    this.data = data;
  }

  @Override
  public void read(ByteBuf buf, PacketBuffers.Direction direction) {
  }

  /**
   * Layout: a VarInt count, then that many UUIDs in the set's iteration order, then the data bytes
   * as written by PacketBuffers.writeByteArray.
   */
  @Override
  public void write(ByteBuf buf, PacketBuffers.Direction direction) {
    VarIntCodec.writeVarInt(buf, this.uuids.size());
    for (UUID uuid : this.uuids) {
      PacketBuffers.writeUuid(buf, uuid);
    }

    PacketBuffers.writeByteArray(buf, this.data);
  }

  @Override
  public void handle(NetworkListener listener) {
  }
}
