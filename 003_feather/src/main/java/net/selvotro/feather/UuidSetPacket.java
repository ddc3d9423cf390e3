/*
 * Carries a set of UUIDs, written as a VarInt count followed by that many UUIDs. read builds a new
 * HashSet, so the order is not kept and duplicate UUIDs collapse into one. handle does nothing.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class UuidSetPacket implements Packet {
  
  private Set<UUID> uuids;
  
  public UuidSetPacket() {}
  
  public UuidSetPacket(Set<UUID> uuids) {
    this.uuids = uuids;
  }
  
  @Override
  public void read(ByteBuf buf, PacketSerializer.Direction direction) {
    int length = PacketSerializer.readVarInt(buf);
    uuids = new HashSet<>();
    
    // A count of zero or less leaves the set empty, because the loop body never runs.
    for(int i = 0; i < length; i++) uuids.add(PacketSerializer.readUuid(buf));
  }
  
  @Override
  public void write(ByteBuf buf, PacketSerializer.Direction direction) {
    PacketSerializer.writeVarInt(buf, uuids.size());
    uuids.forEach(uuid -> PacketSerializer.writeUuid(buf, uuid));
  }
  
  @Override
  public void handle(NetworkListener listener) {
  }
  
  public Set<UUID> getUuids() {
    return uuids;
  }
}
