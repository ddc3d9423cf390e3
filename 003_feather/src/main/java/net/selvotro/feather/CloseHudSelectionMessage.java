package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no payload; only its call type is sent.
 */
public class CloseHudSelectionMessage implements CallTypeHolder {

    @Override
    @NotNull
    public PacketType getCallType() {
        return PacketType.CLOSE_HUD_SELECTION;
    }
}
