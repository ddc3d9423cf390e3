/*
 * Message asking to switch to another account: it carries that account's UUID, which Gson writes
 * under the key "account", and it is tagged with the CHANGE_ACCOUNT call type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class ChangeAccountMessage implements CallTypeHolder {

    @SerializedName("account")
    @NotNull
    private final UUID account;

    public ChangeAccountMessage(@NotNull UUID account) {
        this.account = account;
    }

    @NotNull
    public UUID getAccountId() {
        return this.account;
    }

    @NotNull @Override
    public PacketType getCallType() {
        return PacketType.CHANGE_ACCOUNT;
    }
}
