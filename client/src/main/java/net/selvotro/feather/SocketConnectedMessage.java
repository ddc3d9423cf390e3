/*
 * Reports MessageType.SOCKET_CONNECTED as its action and carries no other data.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class SocketConnectedMessage implements ActionProvider {

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.SOCKET_CONNECTED;
    }
}
