/*
 * Holds the client's preferences as a Gson-serialisable message tagged LOAD_CLIENT_PREFERENCES.
 * All values are set once in the constructor and only read back through getters.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ClientPreferencesMessage implements FeatherMessage {

    /**
     * Key names in the JSON come from these annotations, so renaming a Java field does not change
     * the serialised form.
     */
    @SerializedName("colorPicker")
    @NotNull
    private final FavoritesData colorPicker;

    @SerializedName("modMenu")
    @NotNull
    private final UserSettings modMenu;

    @SerializedName("militaryTime")
    private boolean militaryTime;

    @SerializedName("version")
    @NotNull
    private final String version;

    @SerializedName("hideServerEvents")
    private boolean hideServerEvents;

    public ClientPreferencesMessage(@NotNull FavoritesData colorPicker, @NotNull UserSettings modMenu, boolean militaryTime, @NotNull String version, boolean hideServerEvents) {
        this.colorPicker = colorPicker;
        this.modMenu = modMenu;
        this.militaryTime = militaryTime;
        this.version = version;
        this.hideServerEvents = hideServerEvents;
    }

    @NotNull
    public FavoritesData getColorPicker() {
        return this.colorPicker;
    }

    @NotNull
    public UserSettings getModMenu() {
        return this.modMenu;
    }

    public boolean isMilitaryTime() {
        return this.militaryTime;
    }

    @NotNull
    public String getVersion() {
        return this.version;
    }

    @NotNull
    @Override
    public MessageType getMessageType() {
        // Fixed type tag, the same for every instance whatever its contents.
        return MessageType.LOAD_CLIENT_PREFERENCES;
    }

    public boolean isHideServerEvents() {
        return this.hideServerEvents;
    }
}
