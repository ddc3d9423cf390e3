/*
 * Supplies the ACCOUNT_SWITCH_DETAILS message type as its action through the ActionProvider
 * interface.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class AccountSwitchDetailsHandler implements ActionProvider {

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.ACCOUNT_SWITCH_DETAILS;
    }
}
