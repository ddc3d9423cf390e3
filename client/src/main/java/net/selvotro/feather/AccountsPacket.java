/*
 * A Gson-serialised callback message that carries a list of stored accounts under the JSON key
 * "accounts". The list is kept and returned as the same reference it was given, so later changes
 * by the caller show through getAccounts.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AccountsPacket implements ActionProvider {

    @SerializedName("accounts")
    @NotNull
    private final List<AccountManager.StoredAccount> accounts;

    public AccountsPacket(@NotNull List<AccountManager.StoredAccount> accounts) {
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
