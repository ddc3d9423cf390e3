/*
 * An ActionProvider that always reports MessageType.DRM_REQUEST, with no state or condition.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class DefaultDrmPolicy implements ActionProvider {

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.DRM_REQUEST;
    }
}
