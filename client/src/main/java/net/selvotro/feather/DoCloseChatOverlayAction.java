package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Action used to close the chat overlay.
 */
public class DoCloseChatOverlayAction implements ActionProvider {

    /**
     * Carries no payload; only the call type identifies it.
     */
    @Override
    public @NotNull MessageType getAction() {
        return MessageType.DO_CLOSE_CHAT_OVERLAY;
    }

}
