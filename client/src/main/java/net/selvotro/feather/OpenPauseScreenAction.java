/*
 * Fieldless action whose only content is the message type OPEN_PAUSESCREEN.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenPauseScreenAction implements ActionProvider {
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_PAUSESCREEN;
    }
}
