package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no payload, only its OPEN_AUTO_TEXT_MENU type.
 */
public class OpenAutoTextMenuMessage
        implements ConfigEntry {
    @NotNull
    @Override
    public MessageType getMessageType() {
        return MessageType.OPEN_AUTO_TEXT_MENU;
    }
}
