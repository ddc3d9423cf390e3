/*
 * Handles an UPDATE_CLIENT_PREFERENCES request by copying only the non-null fields of the incoming
 * mod-menu and color-picker sections onto the stored preferences. It then saves the store and
 * replies with success. A missing section or a null field leaves the stored value as it was, so a
 * message can change one setting without resetting the others. The error consumer is never called.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class PreferencesUpdateHandler implements ActionHandler<ClientPreferencesMessage, CallbackMessage2, CallbackMessage> {

    @NotNull
    private final PreferencesStore settingsStore;

    @Inject
    PreferencesUpdateHandler(@NotNull PreferencesStore settingsStore) {
        this.settingsStore = settingsStore;
    }

    @Override
    public void handle(ClientPreferencesMessage message, Consumer<CallbackMessage2> successConsumer, Consumer<CallbackMessage> errorConsumer) {
        ModListConfig v1PreferencesData = message.getModMenu();

        if (v1PreferencesData != null) {
            // The setters below act on the object returned by getClientPreferences; a field that
            // is absent from the message keeps its stored value.
            ModListConfig currentPreferences = this.settingsStore.getPreferences().getClientPreferences();

            if (v1PreferencesData.getCompact() != null) {
                currentPreferences.setCompact(v1PreferencesData.getCompact());
            }

            if (v1PreferencesData.getFavorites() != null) {
                currentPreferences.setFavorites(v1PreferencesData.getFavorites());
            }

            if (v1PreferencesData.getModPreview() != null) {
                currentPreferences.setModPreview(v1PreferencesData.getModPreview());
            }

            if (v1PreferencesData.getModPreviewImage() != null) {
                currentPreferences.setModPreviewImage(v1PreferencesData.getModPreviewImage());
            }
        }

        // The color-picker section follows the same merge rule: lastUsed and favorites are each
        // copied only when they are non-null in the message.
        ProfileHistory colorPicker = message.getColorPicker();

        if (colorPicker != null) {
            ProfileHistory colorPickerPreferences = this.settingsStore.getPreferences().getColorPickerPreferences();

            if (colorPicker.getLastUsed() != null) {
                colorPickerPreferences.setLastUsed(colorPicker.getLastUsed());
            }

            if (colorPicker.getFavorites() != null) {
                colorPickerPreferences.setFavorites(colorPicker.getFavorites());
            }
        }

        // The save and the success reply happen even when both sections are null, so an empty
        // message still triggers a save and is acknowledged.
        this.settingsStore.save();

        successConsumer.accept(new CallbackMessage2("success"));
    }

    @Override
    public PacketType getCallType() {
        return PacketType.UPDATE_CLIENT_PREFERENCES;
    }

}
