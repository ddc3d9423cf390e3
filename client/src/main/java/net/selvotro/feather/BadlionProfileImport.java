/*
 * Carries a list of profile names as a message; getAction always returns the fixed import-profile
 * message type, and Gson writes the list under the key "profileNames".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BadlionProfileImport implements ActionProvider {
    /**
     * The caller's list is stored as given, not copied, so later changes to it show through
     * getProfileNames.
     */
    @SerializedName("profileNames")
    private final List<String> profileNames;

    public BadlionProfileImport(List<String> profileNames) {
        this.profileNames = profileNames;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.IMPORT_BADLION_PROFILE;
    }

    public List<String> getProfileNames() {
        return this.profileNames;
    }
}
