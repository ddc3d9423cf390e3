/*
 * Request carrying a profile name, serialized by Gson under the key profile, with action type
 * DELETE_MOD_PROFILE.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeleteProfileRequest implements ActionProvider {

    @SerializedName("profile")
    @NotNull
    private final String profile;

    /**
     * The constructor body does no null check; the value is stored as given.
     */
    public DeleteProfileRequest(@NotNull String profile) {
        this.profile = profile;
    }

    @NotNull
    public String getProfile() {
        return this.profile;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.DELETE_MOD_PROFILE;
    }
}
