/*
 * An action with no payload, identified only by the OPEN_WORLD_MENU message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenWorldMenuRequest implements ActionProvider {
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_WORLD_MENU;
    }
}
