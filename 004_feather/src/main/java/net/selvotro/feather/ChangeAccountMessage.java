/*
 * Carries one account UUID as a message that Gson writes under the JSON key "account".
 * getMessageType reports it as the CHANGE_ACCOUNT message type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class ChangeAccountMessage implements FeatherMessage {

    @SerializedName("account")
    private final @NotNull UUID account;

    public ChangeAccountMessage(@NotNull UUID account) {
        this.account = account;
    }

    public @NotNull UUID getAccount() {
        return account;
    }

    @Override
    public @NotNull MessageType getMessageType() {
        return MessageType.CHANGE_ACCOUNT;
    }
}
