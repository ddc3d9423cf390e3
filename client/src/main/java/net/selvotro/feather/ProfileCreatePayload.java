package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Gson-serialized message carrying a profile name under the JSON key "profile", tagged with the
 * CREATE_MOD_PROFILE action.
 */
public class ProfileCreatePayload implements ActionProvider {
    @SerializedName("profile")
    @NotNull
    private final String profile;

    public ProfileCreatePayload(@NotNull String profile) {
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
