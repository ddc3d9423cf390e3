/*
 * Implements ActionProvider by always reporting MessageType.CLOSE_PAUSE_SCREEN as its action.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class PauseScreenCloseHandler implements ActionProvider {
    @Override
    public @NotNull MessageType getAction() {
        return MessageType.CLOSE_PAUSE_SCREEN;
    }
}
