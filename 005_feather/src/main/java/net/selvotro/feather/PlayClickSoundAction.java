package net.selvotro.feather;

import java.util.function.Consumer;

import net.minecraft.class_3417;

public class PlayClickSoundAction implements MessageHandler<ActionContext, ActionSuccess, ErrorResponse> {
    @Override
    public void execute(ActionContext context, Consumer<ActionSuccess> onSuccess, Consumer<ErrorResponse> onError) {
        SoundPlayer.play(class_3417.field_15015.comp_349(), 1.0f);
        // onError is never called; success is reported as soon as SoundPlayer.play returns.
        onSuccess.accept(new ActionSuccess("success"));
    }

    @Override
    public MessageType getType() {
        return MessageType.PLAY_CLICK_SOUND;
    }
}
