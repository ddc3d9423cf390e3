/*
 * Provider whose action is always the OPEN_AUTO_TEXT_MENU message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class AutoTextMenuProvider implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_AUTO_TEXT_MENU;
    }
}
