/*
 * A message carrying one PresenceStatus, serialized by Gson as "status", that reports SET_STATUS
 * as its action type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SetStatusPacket implements ActionProvider {
    /**
     * The status is marked NotNull, and it is stored as given.
     */
    public SetStatusPacket(@NotNull final PresenceStatus status) {
        this.status = status;
    }

    /**
     * The status the client will set.
     */
    @SerializedName("status")
    @NotNull
    private final PresenceStatus status;

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.SET_STATUS;
    }
}
