package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Partial preferences update sent by the frontend under the same keys as the preferences it
 * loads ("modMenu", "colorPicker"); a section left out arrives as null.
 */
public class UpdateClientPreferences implements ActionProvider {

    @SerializedName("modMenu")
    @Nullable
    private final ModSettings2 userSettings;

    @SerializedName("colorPicker")
    @Nullable
    private final ProfileHistory favoritesData;

    public UpdateClientPreferences(@Nullable ModSettings2 userSettings, @Nullable ProfileHistory favoritesData) {
        this.userSettings = userSettings;
        this.favoritesData = favoritesData;
    }

    @Nullable
    public ModSettings2 getUserSettings() {
        return this.userSettings;
    }

    @Nullable
    public ProfileHistory getFavoritesData() {
        return this.favoritesData;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.UPDATE_CLIENT_PREFERENCES;
    }
}
