/*
 * Action of type OPEN_PARTNER_SERVERS that carries no fields, only its type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenPartnerServersMessage implements ActionProvider {

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.OPEN_PARTNER_SERVERS;
    }
}
