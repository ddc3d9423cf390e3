package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no payload. Only the SOCKET_DISCONNECTED type is sent.
 */
public class SocketDisconnectedAction implements FeatherMessage {

    @Override
    @NotNull
    public MessageType getMessageType() {
        return MessageType.SOCKET_DISCONNECTED;
    }
}
