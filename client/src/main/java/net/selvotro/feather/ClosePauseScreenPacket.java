package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no fields; the packet type alone is the message.
 */
public class ClosePauseScreenPacket implements ActionProvider {

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.CLOSE_PAUSE_SCREEN;
    }
}
