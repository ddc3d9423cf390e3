/*
 * Action provider whose action is always MessageType.OPEN_WORLD_MENU.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenWorldMenuItem implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_WORLD_MENU;
    }
}
