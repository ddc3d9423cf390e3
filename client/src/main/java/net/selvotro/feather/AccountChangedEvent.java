/*
 * Carries the UUID of an account that changed, serialized by Gson under the key "account", and
 * reports its action as MessageType.ACCOUNT_CHANGED.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class AccountChangedEvent implements ActionProvider {

    @SerializedName("account")
    @NotNull
    private final UUID accountId;

    public AccountChangedEvent(@NotNull UUID account) {
        this.accountId = account;
    }

    @NotNull
    public UUID getAccountId() {
        return this.accountId;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.ACCOUNT_CHANGED;
    }
}
