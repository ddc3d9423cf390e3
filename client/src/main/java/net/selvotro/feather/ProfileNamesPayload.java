/*
 * Callback payload that Gson serializes under the key profileNames; getAction always returns
 * CALLBACK.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ProfileNamesPayload implements ActionProvider {

    @SerializedName("profileNames")
    private final List<String> profileNames;

    public ProfileNamesPayload(List<String> profileNames) {
        // The list is stored by reference and not copied.
        this.profileNames = profileNames;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CALLBACK;
    }

    public List<String> getProfileNames() {
        return this.profileNames;
    }
}
