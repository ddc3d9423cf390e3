/*
 * An action with no data whose type is OPEN_AUTO_TEXT_MENU.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenAutoTextMenuAction implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_AUTO_TEXT_MENU;
    }

}
