/*
 * Action provider whose action is always MessageType.ACCOUNT_SWITCH_DETAILS.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class AccountSwitchAction implements ActionProvider {

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.ACCOUNT_SWITCH_DETAILS;
    }
}
