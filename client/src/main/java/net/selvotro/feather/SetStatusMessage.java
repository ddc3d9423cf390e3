/*
 * An outgoing message that holds one presence status, written by Gson under the key "status", and
 * reports SET_STATUS as its action type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SetStatusMessage implements ActionProvider {
    @NotNull
    @SerializedName("status")
    private final PresenceStatus status;

    public SetStatusMessage(@NotNull PresenceStatus status) {
        this.status = status;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.SET_STATUS;
    }
}
