/*
 * Fieldless action reporting the message type SOCKET_DISCONNECTED and nothing else.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class SocketDisconnectedAction implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SOCKET_DISCONNECTED;
    }
}
