/*
 * Action reporting MessageType.SHARE_MOD_PROFILE that carries one profile string. Gson serializes
 * it under "profile", and only the constructor sets it.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ShareModProfileMessage
implements ActionProvider {
    @SerializedName(value="profile")
    @NotNull
    private final String profile;

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SHARE_MOD_PROFILE;
    }

    public ShareModProfileMessage(@NotNull String string) {
        this.profile = string;
    }

    @NotNull
    public String getProfile() {
        return this.profile;
    }
}
