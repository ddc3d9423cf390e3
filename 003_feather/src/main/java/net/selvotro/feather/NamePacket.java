package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

public class NamePacket implements Packet {

  private String reason;

  @Override
  public void read(ByteBuf buf, PacketSerializer.Direction direction) {
    // The whole payload is a single string.
    this.reason = PacketSerializer.readString(buf);
  }

  /**
   * Receive-only: nothing is written.
   */
  @Override
  public void write(ByteBuf out, PacketSerializer.Direction direction) {}

  @Override
  public void handle(NetworkListener handler) {
    handler.handlePacketB(this);
  }

  public String getReason() {
    return this.reason;
  }
}
