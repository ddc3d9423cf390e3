/*
 * Supplies the fixed DRM_REQUEST message type as its action and holds no state.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class DrmRequestProvider implements ActionProvider {

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.DRM_REQUEST;
    }
}
