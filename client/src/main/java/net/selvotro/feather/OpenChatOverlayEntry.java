/*
 * Action message that carries no data and always reports OPEN_CHAT_OVERLAY as its action.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenChatOverlayEntry implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_CHAT_OVERLAY;
    }
}
