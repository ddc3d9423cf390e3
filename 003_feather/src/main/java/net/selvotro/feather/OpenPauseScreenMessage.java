package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Has no fields, so the packet type alone carries the request.
 */
public class OpenPauseScreenMessage implements CallTypeHolder {
    @Override
    @NotNull
    public PacketType getCallType() {
        return PacketType.OPEN_PAUSESCREEN;
    }
}
