/*
 * Action provider that reports MessageType.OPEN_CROSSHAIR_MENU as its action.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenCrosshairMenuProvider implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_CROSSHAIR_MENU;
    }

}
