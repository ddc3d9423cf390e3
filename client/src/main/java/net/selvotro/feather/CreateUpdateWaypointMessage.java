/*
 * Carries a waypoint to create or update. Gson writes the name under "waypoint", where it may be
 * null, and the Waypoint under "payload". getAction tags the message as CREATE_UPDATE_WAYPOINT.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateUpdateWaypointMessage implements ActionProvider {
    @SerializedName("waypoint")
    @Nullable
    private final String waypointName;

    @SerializedName("payload")
    @NotNull
    private final Waypoint payload;

    public CreateUpdateWaypointMessage(@Nullable String name, @NotNull Waypoint waypoint) {
        waypointName = name;
        payload = waypoint;
    }

    @Nullable
    public String getWaypointName() {
        return waypointName;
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
