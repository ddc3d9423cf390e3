/*
 * Carries no data; its only content is the SOCKET_CONNECTED action.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class SocketConnectedEvent implements ActionProvider {
    @Override
    public @NotNull MessageType getAction() {
        return MessageType.SOCKET_CONNECTED;
    }
}
