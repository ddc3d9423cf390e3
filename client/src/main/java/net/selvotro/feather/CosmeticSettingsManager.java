/*
 * Keeps cosmetic settings per slug as JSON maps loaded from cosmetic_settings.json in the injected
 * directory, and creates that file if it is absent. A read converts the stored map to the
 * requested class through a Gson tree, and each setSettings rewrites the whole file.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class CosmeticSettingsManager {
    @NotNull
    public final static Map<String, Class<?>> settingsClasses = new HashMap<>();

    @NotNull
    private final File settingsFile;

    @NotNull
    private final Gson gson;

    @NotNull
    private final Map<String, JsonMap> settings;

    @Inject
    CosmeticSettingsManager(@FeatherPathModule.FeatherDir Path featherDir, @FeatherModule.GsonQualifier @NotNull Gson gson) {

        settingsFile = featherDir.resolve("cosmetic_settings.json").toFile();
        this.gson = gson;

        // If the file cannot be created, construction fails with an unchecked exception.
        try {
            if (!settingsFile.exists()) {
                settingsFile.getParentFile().mkdirs();
                settingsFile.createNewFile();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        Type type = new TypeToken<HashMap<String, JsonMap>>() {
        }.getType();
        Map<String, JsonMap> settings = Sources.fromFile(settingsFile).read(gson, type);
        // A null read result falls back to an empty map.
        if (settings == null) settings = new HashMap<>();

        this.settings = settings;
    }

    public <T> T getSettings(@NotNull String slug, @NotNull Class<T> settingsClass) {
        // A slug with no entry becomes JSON null, which Gson turns into a null result.
        final JsonElement json = gson.toJsonTree(settings.get(slug));
        return gson.fromJson(json, settingsClass);
    }

    public void setSettings(@NotNull String slug, @NotNull JsonMap settings) {
        this.settings.put(slug, settings);
        this.saveSettings();
    }

    public void saveSettings() {
        Sources.fromFile(settingsFile).writeJson(gson, settings);
    }

    /**
     * The live map is returned; edits made through it reach the file only on the next
     * saveSettings.
     */
    @NotNull
    public Map<String, JsonMap> getAllSettings() {
        return this.settings;
    }
}
