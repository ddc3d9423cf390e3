package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no fields; only its call type identifies it.
 */
public class OpenScreenshotsMessage
implements Action {
    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.OPEN_SCREENSHOTS;
    }
}
