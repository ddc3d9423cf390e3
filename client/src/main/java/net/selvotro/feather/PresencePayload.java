/*
 * Gson payload whose "location" object gives the presence type: a null gamemode yields
 * PRESENCE_LOCATION_TYPE_UNSPECIFIED with a null gamemode field, and any non-null string yields
 * PRESENCE_LOCATION_TYPE_GAMEMODE with that string.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public class PresencePayload {
    @SerializedName(value="location")
    @Nullable
    public PresenceLocation location;

    public PresencePayload(@Nullable String gamemode) {
        this.location = new PresenceLocation(gamemode == null ? "PRESENCE_LOCATION_TYPE_UNSPECIFIED" : "PRESENCE_LOCATION_TYPE_GAMEMODE", gamemode);
    }

    public static class PresenceLocation {
        @SerializedName(value="type")
        public final String type;
        @SerializedName(value="gamemode")
        @Nullable
        public final String gamemode;

        public PresenceLocation(String type, @Nullable String gamemode) {
            this.type = type;
            this.gamemode = gamemode;
        }
    }
}
