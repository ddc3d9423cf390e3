/*
 * Handles a PLAY_CLICK_SOUND message by playing one fixed sound and replying success; the failure
 * callback is never called.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.minecraft.class_3417;

public class ClickSoundAction implements MessageHandler<PlayClickSoundPacket, CallbackMessage, CallbackMessage> {

    @Override
    public void handle(PlayClickSoundPacket message, Consumer<CallbackMessage> success, Consumer<CallbackMessage> failure) {
        SoundPlayer.playSound(class_3417.field_15015.comp_349(), 1.0F);
        // Sent only after playSound returns.
        success.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PLAY_CLICK_SOUND;
    }
}
