package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no data; only the OPEN_PARTNER_SERVERS type is sent.
 */
public class OpenPartnerServersMessage implements FeatherMessage {

    @Override
    public @NotNull MessageType getMessageType() {
        return MessageType.OPEN_PARTNER_SERVERS;
    }
}
