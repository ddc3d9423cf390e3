package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no fields; the packet type alone is the message.
 */
public class ReadyForMessagesPacket implements CallTypeHolder {

    @Override
    public @NotNull PacketType getCallType() {
        return PacketType.READY_FOR_MESSAGES;
    }
}
