/*
 * A notice with no payload; its only content is the SOCKET_DISCONNECTED message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class SocketDisconnectedNotice implements ActionProvider {
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SOCKET_DISCONNECTED;
    }
}
