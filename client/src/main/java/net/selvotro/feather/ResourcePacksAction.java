/*
 * An action provider whose action is the OPEN_RESOURCE_PACKS message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ResourcePacksAction implements ActionProvider {
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_RESOURCE_PACKS;
    }
}
