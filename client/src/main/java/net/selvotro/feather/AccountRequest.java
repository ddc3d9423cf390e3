/*
 * Request body serialized by Gson with one account UUID under the JSON key "account"; getAction
 * tags it as a REFRESH_ACCOUNT message.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class AccountRequest implements ActionProvider {
    @SerializedName("account")
    private final UUID account;

    public AccountRequest(UUID account) {
        this.account = account;
    }

    public UUID getAccount() {
        return this.account;
    }

    @Override
    public MessageType getAction() {
        return MessageType.REFRESH_ACCOUNT;
    }
}
