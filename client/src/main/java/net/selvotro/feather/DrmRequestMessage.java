/*
 * Field-free action whose only content is its DRM_REQUEST message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class DrmRequestMessage
        implements ActionProvider {
    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.DRM_REQUEST;
    }
}
