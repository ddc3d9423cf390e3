package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Always reports DRM_REQUEST as its call type and holds no state.
 */
public class DefaultDrmPolicy implements CallTypeHolder {

    @NotNull
    @Override
    public PacketType getCallType() {
        return PacketType.DRM_REQUEST;
    }
}
