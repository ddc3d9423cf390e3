/*
 * An action provider that carries no data and always reports MessageType.CLOSE_HUD_SELECTION.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseHudSelectionAction implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CLOSE_HUD_SELECTION;
    }
}
