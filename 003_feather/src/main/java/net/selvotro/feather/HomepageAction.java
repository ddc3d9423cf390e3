package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no payload. The only thing it sends is the packet type.
 */
public class HomepageAction implements CallTypeHolder {

    @Override
    @NotNull
    public PacketType getCallType() {
        return PacketType.OPEN_HOMEPAGE;
    }

}
