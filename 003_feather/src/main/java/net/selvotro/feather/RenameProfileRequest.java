/*
 * Holds a request to rename a mod profile. Gson serialises it under the JSON keys profile and
 * newName, and it identifies itself as ActionType.RENAME_MOD_PROFILE.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class RenameProfileRequest implements Action {

    @NotNull
    @SerializedName("profile")
    private final String profileName;
    @NotNull
    @SerializedName("newName")
    private final String newName;

    public RenameProfileRequest(@NotNull String profileName, @NotNull String newName) {
        this.profileName = profileName;
        this.newName = newName;
    }

    @NotNull
    public String getProfileName() {
        return this.profileName;
    }

    @NotNull
    public String getNewName() {
        return this.newName;
    }

    @Override
    @NotNull
    public ActionType getCallType() {
        return ActionType.RENAME_MOD_PROFILE;
    }
}
