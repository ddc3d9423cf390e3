/*
 * Serializes outgoing Packet objects into bytes. Each packet becomes a VarInt packet id, taken
 * from the registry for the current state and this encoder's direction, followed by the packet's
 * own fields. No length prefix is written here.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class PacketEncoder extends MessageToByteEncoder<Packet> {

  private final PacketSerializer.Direction direction;

  private ConnectionState state;
  private ConnectionState.PacketRegistry registry;

  public PacketEncoder(PacketSerializer.Direction direction) {
    this.direction = Preconditions.checkNotNull(direction, "direction");

    // Sets the registry up front so encode works before anyone calls setState.
    this.setState(ConnectionState.LOGIN);
  }

  @Override
  protected void encode(ChannelHandlerContext context, Packet packet, ByteBuf buf) {
    PacketSerializer.writeVarInt(buf, this.registry.getPacketId(packet));
    packet.write(buf, this.direction);
  }

  public void setState(ConnectionState state) {
    this.state = state;
    // The registry is looked up once per state change, not once per packet.
    this.registry = this.direction.getPacketRegistry(state);
  }
}
