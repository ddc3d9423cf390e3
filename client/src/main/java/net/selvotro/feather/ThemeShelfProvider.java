/*
 * Action provider whose only role is to report the THEME_SHELF message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ThemeShelfProvider implements ActionProvider {

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.THEME_SHELF;
    }

}
