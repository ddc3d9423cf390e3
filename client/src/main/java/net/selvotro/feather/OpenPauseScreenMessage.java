/*
 * Message with no fields whose only content is the OPEN_PAUSESCREEN action.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenPauseScreenMessage implements ActionProvider {
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_PAUSESCREEN;
    }
}
