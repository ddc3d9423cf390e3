package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no payload; only its call type is sent.
 */
public class CloseHudSelectionMessage implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CLOSE_HUD_SELECTION;
    }
}
