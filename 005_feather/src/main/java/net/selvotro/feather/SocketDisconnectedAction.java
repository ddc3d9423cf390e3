/*
 * A message with no data whose type is SOCKET_DISCONNECTED.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class SocketDisconnectedAction implements Message {

    @Override
    @NotNull
    public MessageType getType() {
        return MessageType.SOCKET_DISCONNECTED;
    }

}
