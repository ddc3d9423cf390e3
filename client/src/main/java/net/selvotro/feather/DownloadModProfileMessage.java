/*
 * Wraps a download request as an action message: getAction always reports DOWNLOAD_MOD_PROFILE,
 * the constructor sets both final strings once, and the getters only read them back.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Action carrying a code and a profile string under "code" and "profile".
 */
public class DownloadModProfileMessage
implements ActionProvider {
    @SerializedName(value="code")
    @NotNull
    private final String code;
    @SerializedName(value="profile")
    @NotNull
    private final String profile;

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.DOWNLOAD_MOD_PROFILE;
    }

    /**
     * Argument order is code then profile, both plain strings, so swapping them compiles without
     * error.
     */
    public DownloadModProfileMessage(@NotNull String code, @NotNull String profile) {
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
