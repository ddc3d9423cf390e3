/*
 * Message that tells the frontend to open the waypoints menu, serialized by Gson under the
 * SerializedName keys and tagged OPEN_WAYPOINTS_MENU by getAction. It carries a create flag and a
 * WaypointEntry holding the location and color sent as nextFields.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class OpenWaypointsAction implements ActionProvider {
	@SerializedName("create")
	private final boolean create;

	@SerializedName("nextFields")
	@NotNull
	private final WaypointEntry nextFields;

	public OpenWaypointsAction(boolean create,
							   @NotNull WaypointEntry nextFields) {
		this.create = create;
		this.nextFields = nextFields;
	}

	public boolean isCreate() {
		return this.create;
	}

	public @NotNull WaypointEntry getNextFields() {
		return this.nextFields;
	}

	@NotNull
	@Override
	public MessageType getAction() {
		return MessageType.OPEN_WAYPOINTS_MENU;
	}

	/**
	 * Nested payload written as the "nextFields" object, with "location" and "color" keys.
	 */
	public static class WaypointEntry {
		@SerializedName("location")
		@NotNull
		private final Waypoint.Location2 location;

		@SerializedName("color")
		@NotNull
		private final ColorSetting color;

		public WaypointEntry(@NotNull Waypoint.Location2 location,
							 @NotNull ColorSetting color) {
			this.location = location;
			this.color = color;
		}

		@NotNull
		public Waypoint.Location2 getLocation() {
			return this.location;
		}

		@NotNull
		public ColorSetting getColor() {
			return this.color;
		}
	}
}
