/*
 * Field-free action whose only content is its OPEN_AUTO_TEXT_MENU message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenAutoTextMenuMessage
        implements ActionProvider {
    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.OPEN_AUTO_TEXT_MENU;
    }
}
