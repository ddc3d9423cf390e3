/*
 * Holds an online status to send with the CHANGE_STATUS_STATE action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class StatusMessage implements ActionProvider {

    /**
     * Gson writes this field under the JSON key "status".
     */
    @SerializedName("status")
    @NotNull
    private final OnlineStatus status;

    public StatusMessage(@NotNull OnlineStatus status) {
        this.status = status;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CHANGE_STATUS_STATE;
    }

    @NotNull
    public OnlineStatus getStatus() {
        return this.status;
    }
}
