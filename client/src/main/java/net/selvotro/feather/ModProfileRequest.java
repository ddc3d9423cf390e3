/*
 * Request message for a mod profile download, whose action is always DOWNLOAD_MOD_PROFILE. Gson
 * serializes its two non-null strings under the keys "code" and "profile", which match the field
 * names.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ModProfileRequest implements ActionProvider {

    @SerializedName("code") @NotNull
    private final String code;
    @SerializedName("profile") @NotNull
    private final String profile;

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.DOWNLOAD_MOD_PROFILE;
    }

    public ModProfileRequest(@NotNull String code, @NotNull String profile) {
        this.code = code;
        this.profile = profile;
    }

    @NotNull
    public String getProfile() {
        return this.profile;
    }

    @NotNull
    public String getCode() {
        return this.code;
    }

}
