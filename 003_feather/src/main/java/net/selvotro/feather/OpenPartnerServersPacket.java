package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Has no fields. Only its call type OPEN_PARTNER_SERVERS is sent.
 */
public class OpenPartnerServersPacket implements Action {

    public OpenPartnerServersPacket() {
    }

    @NotNull
    @Override
    public ActionType getCallType() {
        return ActionType.OPEN_PARTNER_SERVERS;
    }
}
