/*
 * Message of type SOCKET_CONNECTED that carries no fields, only its type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class SocketConnectedMessage implements FeatherMessage {

    @Override
    public @NotNull MessageType getMessageType() {
        return MessageType.SOCKET_CONNECTED;
    }
}
