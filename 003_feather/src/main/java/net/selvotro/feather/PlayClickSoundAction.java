/*
 * Action handler for PLAY_CLICK_SOUND: it plays a fixed sound, passing 1, then reports success
 * with the text "success". The payload is not read and failure is never called.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.minecraft.class_3417;

public class PlayClickSoundAction implements ActionHandler<ClickSoundProvider, SuccessResponse, ErrorResponse> {
    @Override
    public void handle(ClickSoundProvider payload, Consumer<SuccessResponse> success, Consumer<ErrorResponse> failure) {
        SoundPlayer.playSound(class_3417.field_15015.comp_349(), 1);
        success.accept(new SuccessResponse("success"));
    }

    @Override
    public ActionType getType2() {
        return ActionType.PLAY_CLICK_SOUND;
    }
}
