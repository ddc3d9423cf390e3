/*
 * Action source whose getAction returns the constant MessageType.OPEN_PARTNER_SERVERS.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenPartnerServersSource implements ActionProvider {

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.OPEN_PARTNER_SERVERS;
    }
}
