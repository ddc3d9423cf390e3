/*
 * Links this provider to the OPEN_HUD_SELECTION message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class HudSelectionActionProvider implements ActionProvider {
    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.OPEN_HUD_SELECTION;
    }
}
