/*
 * Carries the profile to rename and its new name, which Gson writes under "profile" and "newName",
 * and reports the message type RENAME_MOD_PROFILE.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class RenameProfileAction implements ActionProvider {

    @SerializedName("profile")
    @NotNull private final String profile;

    @SerializedName("newName")
    @NotNull private final String newName;

    public RenameProfileAction(@NotNull String profile, @NotNull String newName) {
        this.profile = profile;
        this.newName = newName;
    }

    @NotNull
    public String getProfile() {
        return this.profile;
    }

    @NotNull
    public String getNewName() {
        return this.newName;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.RENAME_MOD_PROFILE;
    }
}
