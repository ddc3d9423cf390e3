/*
 * Outbound-only packet that sends one string, the auth token, through PacketBuffers.writeString;
 * read and handle do nothing.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import io.netty.buffer.ByteBuf;

import net.selvotro.feather.PacketBuffers.Direction;

public class AuthTokenPacket implements Packet {

    private String authToken;

    public AuthTokenPacket() {
    }

    public AuthTokenPacket(String authToken) {
        // Null is rejected here with a NullPointerException naming authToken. The no-argument
        // constructor leaves the token null, and write passes it on as it is.
        this.authToken = Preconditions.checkNotNull(authToken, "authToken");
    }

    @Override
    public void read(ByteBuf buf, Direction direction) {
    }

    @Override
    public void write(ByteBuf buf, Direction direction) {
        PacketBuffers.writeString(buf, authToken);
    }

    @Override
    public void handle(NetworkListener callbacks) {
    }
}
