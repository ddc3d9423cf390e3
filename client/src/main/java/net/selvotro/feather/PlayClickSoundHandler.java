/*
 * Plays the UI click sound for each click-sound message and replies with a success message, and
 * getMessageType binds the handler to that message type.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

public class PlayClickSoundHandler implements MessageHandler<ClickSoundSource, CallbackMessage2, CallbackMessage> {

    @Override
    public void handle(ClickSoundSource message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        // The message argument is never read, so every call plays the same click.
        SoundUtil.playUiClick();

        // Success is reported unconditionally; this handler never calls the failure consumer.
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PLAY_CLICK_SOUND;
    }
}
