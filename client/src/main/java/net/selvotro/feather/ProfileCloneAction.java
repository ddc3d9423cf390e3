/*
 * Builds an immutable request to copy one profile under a new name; the fields are set once in the
 * constructor and read back through getters, while Gson names their keys.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Carries the source profile name as "profile" and the copy's name as "newName", typed
 * CLONE_MOD_PROFILE.
 */
public class ProfileCloneAction implements ActionProvider {

    @SerializedName("profile")
    @NotNull
    private final String profileName;
    @SerializedName("newName")
    @NotNull
    private final String newName;

    /**
     * Neither name is checked here, so callers must pass non-null values to honor the annotations.
     */
    public ProfileCloneAction(@NotNull String profileName, @NotNull String newName) {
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
    public MessageType getAction() {
        return MessageType.CLONE_MOD_PROFILE;
    }
}
