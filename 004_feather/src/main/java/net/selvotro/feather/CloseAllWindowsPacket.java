package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no payload; the message type alone is the instruction.
 */
public class CloseAllWindowsPacket implements FeatherMessage {
    @Override
    @NotNull
    public MessageType getMessageType() {
        return MessageType.CLOSE_ALL_WINDOWS;
    }
}
