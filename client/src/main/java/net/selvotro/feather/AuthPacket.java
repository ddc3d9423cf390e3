/*
 * Outbound-only packet that carries an auth token: write emits it with PacketBuffers.writeString,
 * while read and handle do nothing.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import io.netty.buffer.ByteBuf;

public class AuthPacket implements Packet {

  private String authToken;

  public AuthPacket() {}

  public AuthPacket(String authToken) {
    // Guava rejects null here with a NullPointerException whose message is "authToken".
    this.authToken = Preconditions.checkNotNull(authToken, "authToken");
  }

  @Override
  public void read(ByteBuf buf, PacketBuffers.Direction direction) {}

  @Override
  public void write(ByteBuf out, PacketBuffers.Direction direction) {
    PacketBuffers.writeString(out, this.authToken);
  }

  @Override
  public void handle(NetworkListener handler) {}
}
