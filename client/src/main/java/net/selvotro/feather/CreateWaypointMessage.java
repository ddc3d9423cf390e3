/*
 * Pairs an optional waypoint string with a required Waypoint payload, serialized by Gson as
 * "waypoint" and "payload", and reports CREATE_UPDATE_WAYPOINT as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateWaypointMessage implements ActionProvider {
    @SerializedName("waypoint")
    @Nullable
    private final String waypoint;

    @SerializedName("payload")
    @NotNull
    private final Waypoint payload;

    /**
     * The nullability annotations only document intent; the constructor runs no check on either
     * argument.
     */
    public CreateWaypointMessage(@Nullable String waypoint, @NotNull Waypoint payload) {
        this.waypoint = waypoint;
        this.payload = payload;
    }

    @Nullable
    public String getWaypoint() {
        return waypoint;
    }

    @NotNull
    public Waypoint getPayload() {
        return payload;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.CREATE_UPDATE_WAYPOINT;
    }
}
