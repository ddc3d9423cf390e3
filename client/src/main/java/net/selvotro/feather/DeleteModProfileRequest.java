/*
 * Request holding one profile name, which Gson serializes under the key "profile", and reporting
 * MessageType.DELETE_MOD_PROFILE as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeleteModProfileRequest implements ActionProvider {
    @SerializedName("profile")
    @NotNull
    private final String profile;

    public DeleteModProfileRequest(@NotNull String profile) {
        this.profile = profile;
    }

    @NotNull
    public String getProfile() {
        return this.profile;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.DELETE_MOD_PROFILE;
    }
}
