/*
 * Reports OPEN_PAUSESCREEN as its action and does nothing else.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class PauseScreenOpener implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.OPEN_PAUSESCREEN;
    }
}
