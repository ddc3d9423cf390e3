package net.selvotro.feather;

import com.google.common.base.Preconditions;

import io.netty.buffer.ByteBuf;

public class AuthTokenPayload implements PacketSerializer {

    private String authToken;

    /**
     * Leaves authToken null; only the other constructor enforces a value.
     */
    public AuthTokenPayload() {
    }

    public AuthTokenPayload(String authToken) {
        // Null is rejected at construction, so the packet always has a token to write when built this way.
        this.authToken = Preconditions.checkNotNull(authToken, "authToken");
    }

    @Override
    public void encode(ByteBuf in, PacketBuffers.Direction direction) {
    }

    @Override
    public void decode(ByteBuf out, PacketBuffers.Direction direction) {
        PacketBuffers.writeString(out, this.authToken);
    }

    @Override
    public void handlePacket(PacketListener2 logic) {
    }

}
