/*
 * Loads the client preferences from a JSON file in the injected feather directory once, at
 * construction, and keeps that one object for the life of the store. Callers change the instance
 * returned by getPreferences and then call save, which writes it back with the same Gson. The
 * constructor makes sure the file exists and falls back to built-in defaults when reading throws
 * or yields null. It then fills any update-preference fields still left null.
 */
package net.selvotro.feather;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Singleton that manages the client preferences.
 * Retrieving the preferences does not return a copy!
 */
@Singleton
public class ClientPreferencesStore {
    private static final Logger logger = DevLog.getLogger("ClientPreferencesHandler");
    
    @NotNull
    private final ClientPreferences preferences;
    
    @NotNull
    private final File preferencesFile;
    @NotNull
    private final Gson gson;
    
    @Inject
    ClientPreferencesStore(final @DirectoryModule.FeatherDirectory Path featherDirectory, final @GsonModule.GsonBinding @NotNull Gson gson) {
        this.preferencesFile = featherDirectory.resolve("client_preferences.json").toFile();
        
        // Failing to create the file is only logged, so construction goes on and the read below
        // decides what is used.
        try {
            if (!this.preferencesFile.exists()) {
                // mkdirs creates any missing parent directories first, because createNewFile needs
                // them to exist.
                this.preferencesFile.getParentFile().mkdirs();
                this.preferencesFile.createNewFile();
            }
        } catch (IOException e) {
            ClientPreferencesStore.logger.error("Error while trying to create preferences file", e);
        }
        
        ClientPreferences preferences;
        // Any exception from reading or parsing is caught, so a bad file never stops construction.
        // The defaults used in its place stay in memory until save is called.
        try {
            preferences =
                    ResourceSources.ofFile(this.preferencesFile).readJson(gson, ClientPreferences.class);
        } catch (Exception e) {
            ClientPreferencesStore.logger.error("Error while trying to read preferences file", e);
            preferences = this.createDefaultPreferences();
        }
        // The read can also return null without throwing; that case gets the same defaults.
        if (preferences == null) {
            preferences = this.createDefaultPreferences();
        }
        
        // Runs on both loaded and default preferences, so each of the four update fields it checks
        // is non-null afterwards.
        applyDefaults(preferences);

        this.gson = gson;
        this.preferences = preferences;
    }
    
    /**
     * Only null fields are filled; values already read from the file are kept.
     */
    private void applyDefaults(final @NotNull ClientPreferences preferences) {
        UpdateClientPreferences update = preferences.getUpdateClientPreferences();
        if (update.getFavoriteMods() == null) update.setFavoriteMods(new ArrayList<>());
        if (update.getRenderMods() == null) update.setRenderMods(new ArrayList<>());
        if (update.getModPreview() == null) update.setModPreview(false);
        if (update.getModPreviewImage() == null) update.setModPreviewImage("https://assets.client-cdn.example/game/modpreview/background1.webp");
    }
    
    /**
     * Writes over the file with the shared preferences object, including every change made through
     * getPreferences.
     */
    public void save() {
        ResourceSources.ofFile(this.preferencesFile).writer().writeJson(this.gson, this.preferences);
    }
    
    @NotNull
    private ClientPreferences createDefaultPreferences() {
        // Arguments follow the constructor's order; the color picker preferences start with two
        // empty lists.
        final UpdateClientPreferences updateClientPreferences =
                new UpdateClientPreferences(false, false, new ArrayList<>(), new ArrayList<>(), true, "https://assets.client-cdn.example/game/modpreview/background1.webp");
        
        final ColorPickerPreferences colorPickerPreferences = new ColorPickerPreferences(new ArrayList<>(), new ArrayList<>());
        
        return new ClientPreferences(updateClientPreferences, colorPickerPreferences);
    }
    
    @NotNull
    public ClientPreferences getPreferences() {
        return this.preferences;
    }
    
}
