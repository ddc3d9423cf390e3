package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Preferences payload whose fields map to JSON keys through SerializedName. The payload is tied to
 * the LOAD_CLIENT_PREFERENCES message type.
 */
public class ClientSettings implements ActionProvider {
    @SerializedName("colorPicker")
    @NotNull
    private final ProfileHistory colorPicker;

    @SerializedName("modMenu")
    @NotNull
    private final ModSettings2 modMenu;

    @SerializedName("militaryTime")
    private boolean militaryTime;

    @SerializedName("version")
    @NotNull
    private final String version;

    @SerializedName("hideServerEvents")
    private boolean hideServerEvents;

    /** Whether UiScalingModule rounds GUI scales to whole steps; no preference in this tree turns it on. */
    private static boolean roundingEnabled;

    public static boolean isRoundingEnabled() {
        return roundingEnabled;
    }

    /**
     * Constructor for the ClientSettings class.
     *
     * @param colorPicker           the color picker settings
     * @param modMenu               the mod menu settings
     * @param militaryTime          whether to use military time
     * @param version               the version of the client settings
     * @param hideServerEvents      whether to hide server events
     */
    public ClientSettings(@NotNull ProfileHistory colorPicker, @NotNull ModSettings2 modMenu, boolean militaryTime, @NotNull String version, boolean hideServerEvents) {
        // Arguments are stored as given. The NotNull annotations are not checked at runtime here.
        this.colorPicker = colorPicker;
        this.modMenu = modMenu;
        this.militaryTime = militaryTime;
        this.version = version;
        this.hideServerEvents = hideServerEvents;
    }

    /**
     * Gets the colorPicker field.
     *
     * @return the value of the colorPicker field
     */
    @NotNull
    public ProfileHistory getColorPicker() {
        return colorPicker;
    }

    /**
     * Gets the modMenu field.
     *
     * @return the value of the modMenu field
     */
    @NotNull
    public ModSettings2 getModMenu() {
        return modMenu;
    }

    /**
     * Gets the militaryTime field.
     *
     * @return the value of the militaryTime field
     */
    public boolean isMilitaryTime() {
        return militaryTime;
    }

    /**
     * Gets the version field.
     *
     * @return the value of the version field
     */
    @NotNull
    public String getVersion() {
        return version;
    }

    /**
     * This action type is what routes the payload as a client-preferences load.
     */
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_CLIENT_PREFERENCES;
    }

    /**
     * Gets the hideServerEvents field.
     *
     * @return the value of the hideServerEvents field
     */
    public boolean isHideServerEvents() {
        return hideServerEvents;
    }
}
