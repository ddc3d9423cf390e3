/*
 * Holds one presence status, which is set once in the constructor and cannot change afterwards
 * because the field is final and has no setter.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Carries a non-null presence status under the JSON key "status", for CHANGE_STATUS_STATE.
 */
public class ChangeStatusRequest implements ActionProvider {

    @SerializedName("status")
    @NotNull
    private final PresenceStatus status;

    /**
     * The status is stored as given, and no runtime null check is made here.
     */
    public ChangeStatusRequest(@NotNull PresenceStatus status) {
        this.status = status;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.CHANGE_STATUS_STATE;
    }

    @NotNull
    public PresenceStatus getStatus() {
        return status;
    }
}
