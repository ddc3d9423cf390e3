/*
 * A one-field message payload: the constructor stores the profile string, getProfile returns it,
 * and getAction tags the payload as SHARE_MOD_PROFILE.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Sends a profile string under "profile".
 */
public class ShareModProfileAction implements ActionProvider {

    /**
     * Gson takes the key name from this annotation, not from the field name.
     */
    @SerializedName(value = "profile")
    @NotNull
    private final String profile;

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SHARE_MOD_PROFILE;
    }

    public ShareModProfileAction(@NotNull String s) {
        profile = s;
    }

    @NotNull
    public String getProfile() {
        return profile;
    }

}
