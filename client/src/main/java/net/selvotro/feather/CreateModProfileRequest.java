/*
 * Immutable request built once from a profile name; Gson serializes the field, and getAction
 * supplies the message type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Carries the profile name under the key "profile", tagged CREATE_MOD_PROFILE for routing.
 */
public class CreateModProfileRequest implements ActionProvider {

    @SerializedName("profile")
    @NotNull
    private final String profile;

    public CreateModProfileRequest(@NotNull String profile) {
        this.profile = profile;
    }

    @NotNull
    public String getProfile() {
        return profile;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        // The constant does not depend on the profile value, so every instance reports the same
        // action.
        return MessageType.CREATE_MOD_PROFILE;
    }
}
