package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no data and only marks the call as OPEN_RESOURCE_PACKS.
 */
public class ResourcePacksAction implements CallTypeHolder {
    @Override
    @NotNull
    public PacketType getCallType() {
        return PacketType.OPEN_RESOURCE_PACKS;
    }
}
