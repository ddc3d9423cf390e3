package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Has no fields; only the CLOSE_CHAT_OVERLAY message type is sent.
 */
public class CloseChatOverlayPacket2 implements FeatherMessage {

    @Override
    public @NotNull MessageType getMessageType() {
        return MessageType.CLOSE_CHAT_OVERLAY;
    }
}
