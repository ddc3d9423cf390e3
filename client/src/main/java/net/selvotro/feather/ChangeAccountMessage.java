/*
 * Carries an account UUID, serialized by Gson under the key "account", and identifies itself as a
 * CHANGE_ACCOUNT action through getAction.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class ChangeAccountMessage implements ActionProvider {
    @SerializedName("account")
    @NotNull
    private final UUID account;

    public ChangeAccountMessage(@NotNull UUID account) {
        this.account = account;
    }

    @NotNull
    public UUID getAccount() {
        return this.account;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CHANGE_ACCOUNT;
    }
}
