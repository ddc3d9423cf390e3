package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no behaviour of its own here and is identified only by its PLAY_CLICK_SOUND call type.
 */
public class ClickSoundProvider implements Action {

    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.PLAY_CLICK_SOUND;
    }

}
