/*
 * Handles a click-sound message by playing one fixed sound through SoundPlayer with 1.0f as its
 * second argument, then reporting success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.minecraft.class_3417;

public class PlayClickSoundAction implements MessageHandler<ClickSoundSource, CallbackMessage2, CallbackMessage> {
    @Override
    public void handle(ClickSoundSource context, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        // The context argument is never read, so every ClickSoundSource produces the same sound.
        SoundPlayer.playSound(class_3417.field_15015.comp_349(), 1.0f);
        // onError is never called; success is reported as soon as SoundPlayer.play returns.
        onSuccess.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PLAY_CLICK_SOUND;
    }
}
