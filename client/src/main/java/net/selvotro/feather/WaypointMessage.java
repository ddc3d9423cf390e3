/*
 * Message whose action is always CREATE_UPDATE_WAYPOINT. Gson writes its optional waypoint and
 * required payload under the keys waypoint and payload.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WaypointMessage implements ActionProvider {
	@SerializedName("waypoint") @Nullable private final String waypoint;

	@SerializedName("payload") @NotNull private final Waypoint payload;

	public WaypointMessage(@Nullable String waypoint, @NotNull Waypoint payload) {
		this.waypoint = waypoint;
		this.payload = payload;
	}

	@Override @NotNull
	public MessageType getAction() {
		return MessageType.CREATE_UPDATE_WAYPOINT;
	}

	@Nullable public String getWaypoint() {return this.waypoint;}

	@NotNull public Waypoint getPayload() {return this.payload;}
}
