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
    private final UserSettings userSettings;

    @SerializedName("colorPicker")
    @Nullable
    private final FavoritesData favoritesData;

    public UpdateClientPreferences(@Nullable UserSettings userSettings, @Nullable FavoritesData favoritesData) {
        this.userSettings = userSettings;
        this.favoritesData = favoritesData;
    }

    @Nullable
    public UserSettings getUserSettings() {
        return this.userSettings;
    }

    @Nullable
    public FavoritesData getFavoritesData() {
        return this.favoritesData;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.UPDATE_CLIENT_PREFERENCES;
    }
}
