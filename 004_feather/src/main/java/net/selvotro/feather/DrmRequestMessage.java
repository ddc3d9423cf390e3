package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no payload, only its DRM_REQUEST type.
 */
public class DrmRequestMessage
        implements ConfigEntry {
    @NotNull
    @Override
    public MessageType getMessageType() {
        return MessageType.DRM_REQUEST;
    }
}
