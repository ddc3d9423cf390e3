package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no data; the message type alone identifies it.
 */
public class CloseChatOverlayActionProvider implements Message {
    @Override
    public @NotNull MessageType getAction() {
        return MessageType.CLOSE_CHAT_OVERLAY;
    }
}
