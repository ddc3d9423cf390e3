package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no fields; only its SOCKET_CONNECTED call type identifies it.
 */
public class SocketConnectedMessage implements CallTypeHolder {

    @Override
    public @NotNull PacketType getCallType() {
        return PacketType.SOCKET_CONNECTED;
    }
}
