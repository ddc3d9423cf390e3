package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Has no payload; only the call type is sent.
 */
public class OpenAutoTextMenuPacket implements Action {

    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.OPEN_AUTO_TEXT_MENU;
    }
}
