package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no fields; the action type alone identifies the request.
 */
public class OpenWorldMenuRequest implements Action {
    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.OPEN_WORLD_MENU;
    }
}
