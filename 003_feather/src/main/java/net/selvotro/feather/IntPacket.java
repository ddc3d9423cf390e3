/*
 * Packet that carries one int, written and read as four big-endian bytes by Netty's writeInt and
 * readInt, then passed to the listener's handle overload.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

public class IntPacket implements Packet {

  private int value;

  /**
   * The no-arg form leaves value at 0 until read fills it.
   */
  public IntPacket() {}

  public IntPacket(int value) {
    this.value = value;
  }

  @Override
  public void read(ByteBuf buf, PacketBuffers.Direction direction) {
    this.value = buf.readInt();
  }

  @Override
  public void write(ByteBuf out, PacketBuffers.Direction direction) {
    out.writeInt(this.value);
  }

  @Override
  public void handle(NetworkListener handler) {
    handler.handle(this);
  }

  public int getValue() {
    return this.value;
  }
}
