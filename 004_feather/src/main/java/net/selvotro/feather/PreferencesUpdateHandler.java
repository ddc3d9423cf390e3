/*
 * Handles an UPDATE_CLIENT_PREFERENCES message by merging its optional mod-menu and colour-picker
 * sections into the preferences held by ClientPreferencesStore, then saving and reporting success.
 * Only non-null incoming values overwrite stored ones.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class PreferencesUpdateHandler implements MessageHandler<UpdateClientPreferences, CallbackMessage2, CallbackMessage> {
    @NotNull
    private final ClientPreferencesStore settings;

    @Inject
    PreferencesUpdateHandler(@NotNull ClientPreferencesStore settings) {
        this.settings = settings;
    }

    @Override
    public void handle(final UpdateClientPreferences message, final Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        // A null section is skipped whole, and a null field inside a section leaves the stored
        // value alone. For example, an incoming section with compact set and favorites null
        // changes compact only.
        final ModSettings2 incomingSettings = message.getUserSettings();

        if (incomingSettings != null) {
            // The setters act on the object returned by the store, so the single save() below
            // covers both sections.
            ModSettings2 userSettings = this.settings.getPreferences().getModMenuPreferences();

            if (incomingSettings.getCompact() != null) userSettings.setCompact(incomingSettings.getCompact());
            if (incomingSettings.getFavorites() != null) userSettings.setFavorites(incomingSettings.getFavorites());

            if (incomingSettings.getModPreview() != null) userSettings.setModPreview(incomingSettings.getModPreview());
            if (incomingSettings.getModPreviewImage() != null) userSettings.setModPreviewImage(incomingSettings.getModPreviewImage());
        }

        final ProfileHistory incomingFavorites = message.getFavoritesData();
        if(incomingFavorites != null){
            ProfileHistory favoritesData = this.settings.getPreferences().getColorPickerPreferences();

            if (incomingFavorites.getLastUsed() != null) favoritesData.setLastUsed(incomingFavorites.getLastUsed());
            if (incomingFavorites.getFavorites() != null) favoritesData.setFavorites(incomingFavorites.getFavorites());
        }

        // save() and the "success" callback run even when both incoming sections are null.
        this.settings.save();
        onSuccess.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UPDATE_CLIENT_PREFERENCES;
    }
}
