/*
 * Action provider that reports the PLAY_CLICK_SOUND message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ClickSoundProvider implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.PLAY_CLICK_SOUND;
    }

}
