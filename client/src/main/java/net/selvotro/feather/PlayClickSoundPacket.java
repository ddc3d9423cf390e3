/*
 * An action with no payload that identifies itself as PLAY_CLICK_SOUND to whatever dispatches
 * ActionProvider instances.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class PlayClickSoundPacket implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.PLAY_CLICK_SOUND;
    }
}
