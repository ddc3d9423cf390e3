/*
 * Carries a list of accounts as a config entry of message type CALLBACK; Gson writes the list
 * under the key "accounts".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AccountsMessage implements ConfigEntry {

    @SerializedName("accounts")
    @NotNull
    private final List<AccountSwitcher.Account> accounts;

    public AccountsMessage(@NotNull List<AccountSwitcher.Account> accounts) {
        // The caller's list is stored as given, and getAccounts returns that same instance.
        this.accounts = accounts;
    }

    @NotNull
    public List<AccountSwitcher.Account> getAccounts() {
        return accounts;
    }

    @Override
    public @NotNull MessageType getMessageType() {
        return MessageType.CALLBACK;
    }

}
