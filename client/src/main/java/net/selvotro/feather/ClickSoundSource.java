/*
 * Reports MessageType.PLAY_CLICK_SOUND as its action on every call.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ClickSoundSource implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.PLAY_CLICK_SOUND;
    }
}
