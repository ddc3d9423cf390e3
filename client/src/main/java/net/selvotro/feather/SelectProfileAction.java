/*
 * Carries the name of a mod profile to select, which Gson reads and writes under the "profile"
 * key, and reports SELECT_MOD_PROFILE as its message type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SelectProfileAction implements ActionProvider {

    @SerializedName("profile")
    @NotNull
    private final String profile;

    public SelectProfileAction(@NotNull String profile) {
        this.profile = profile;
    }

    @NotNull
    public String getProfile() {
        return profile;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SELECT_MOD_PROFILE;
    }
}
