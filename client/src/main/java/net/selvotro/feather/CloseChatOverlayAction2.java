/*
 * Supplies the close-chat-overlay message type as its action and holds no state.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseChatOverlayAction2 implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CLOSE_CHAT_OVERLAY;
    }
}
