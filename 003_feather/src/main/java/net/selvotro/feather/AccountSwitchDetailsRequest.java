package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no fields; the action type alone identifies the request.
 */
public class AccountSwitchDetailsRequest implements Action {
    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.ACCOUNT_SWITCH_DETAILS;
    }
}
