/*
 * Holds one mod profile name, fixed at construction, for a message that Gson can serialize; the
 * message type comes from getAction rather than from the payload.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Carries the profile name, serialized as "profile", with call type SELECT_MOD_PROFILE.
 */
public class SelectProfilePacket implements ActionProvider {

    @SerializedName("profile")
    @NotNull
    private final String profile;

    /**
     * The name is stored as given, with no runtime null check, so callers must keep to the
     * non-null contract.
     */
    public SelectProfilePacket(@NotNull String profile) {
        this.profile = profile;
    }

    @NotNull
    public String getProfile() {
        return this.profile;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SELECT_MOD_PROFILE;
    }
}
