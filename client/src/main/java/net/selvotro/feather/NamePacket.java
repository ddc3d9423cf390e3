/*
 * Inbound-only packet whose payload is a single string, read with PacketBuffers.readString into
 * reason. write sends nothing, and handle passes the packet to the listener.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

public class NamePacket implements Packet {

  private String reason;

  @Override
  public void read(ByteBuf buf, PacketBuffers.Direction direction) {
    this.reason = PacketBuffers.readString(buf);
  }

  @Override
  public void write(ByteBuf out, PacketBuffers.Direction direction) {}

  @Override
  public void handle(NetworkListener handler) {
    handler.handle(this);
  }

  public String getReason() {
    return this.reason;
  }
}
