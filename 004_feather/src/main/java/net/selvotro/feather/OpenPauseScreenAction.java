package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no payload. Only the OPEN_PAUSESCREEN type is sent.
 */
public class OpenPauseScreenAction implements FeatherMessage {
    @Override
    @NotNull
    public MessageType getMessageType() {
        return MessageType.OPEN_PAUSESCREEN;
    }
}
