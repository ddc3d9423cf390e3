/*
 * Request body holding one profile string, serialized by Gson under the JSON key "profile", that
 * reports SHARE_MOD_PROFILE as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ShareProfileRequest implements ActionProvider {

    @SerializedName("profile")
    @NotNull
    private final String profile;

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SHARE_MOD_PROFILE;
    }

    public ShareProfileRequest(@NotNull String profile) {
        this.profile = profile;
    }

    @NotNull
    public String getProfile() {
        return this.profile;
    }
}
