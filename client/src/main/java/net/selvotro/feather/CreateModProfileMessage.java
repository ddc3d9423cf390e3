/*
 * Message carrying a non-null profile name, serialized by Gson under the key "profile", that
 * reports MessageType.CREATE_MOD_PROFILE as its action through ActionProvider.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class CreateModProfileMessage implements ActionProvider {
    @SerializedName("profile")
    @NotNull
    private final String profile;

    public CreateModProfileMessage(@NotNull String profile) {
        this.profile = profile;
    }

    @NotNull
    public String getProfile() {
        return this.profile;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CREATE_MOD_PROFILE;
    }
}
