package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no data; the message type alone identifies it.
 */
public class CloseChatOverlayMessage implements Message {
    @Override
    public @NotNull MessageType getMessageType() {
        return MessageType.CLOSE_CHAT_OVERLAY;
    }
}
