/*
 * Carries a list of stored accounts, serialized by Gson under the JSON field "accounts", and
 * reports MessageType.CALLBACK as its action; the constructor keeps the given list as is.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AccountsMessage implements ActionProvider {
    @SerializedName("accounts")
    @NotNull
    private final List<AccountManager.StoredAccount> accounts;

    public AccountsMessage(@NotNull List<AccountManager.StoredAccount> accounts) {
        this.accounts = accounts;
    }

    @NotNull
    public List<AccountManager.StoredAccount> getAccounts() {
        return accounts;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CALLBACK;
    }
}
