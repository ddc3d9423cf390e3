package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no data; the call type alone identifies it.
 */
public class CloseHomepageEvent implements CallTypeHolder {
    @Override
    @NotNull
    public PacketType getCallType() {
        return PacketType.CLOSE_HOMEPAGE;
    }

    public CloseHomepageEvent() {
    }
}
