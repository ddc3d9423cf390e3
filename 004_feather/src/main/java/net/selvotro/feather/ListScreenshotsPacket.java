package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no fields; the message type alone identifies the request.
 */
public class ListScreenshotsPacket implements FeatherMessage {
    @Override
    @NotNull
    public MessageType getMessageType() {
        return MessageType.LIST_SCREENSHOTS;
    }
}
