/*
 * A message with no fields that only identifies itself as OPEN_PARTNER_SERVERS through getAction.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenPartnerServersPacket implements ActionProvider {

    public OpenPartnerServersPacket() {
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.OPEN_PARTNER_SERVERS;
    }
}
