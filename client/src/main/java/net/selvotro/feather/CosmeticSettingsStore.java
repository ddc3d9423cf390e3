/*
 * Keeps per-type cosmetic settings in memory, loaded from cosmetic_settings.json under the
 * injected directory. The constructor first creates the file and its parent folders if they are
 * missing, then reads the file into a map of JsonObjectMap. putSetting replaces one entry and
 * rewrites the whole file at once. getSetting converts a stored entry to the requested class
 * through a JSON tree.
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
public class CosmeticSettingsStore {

    public static final @NotNull Map<String, Class<?>> classRegistry = new HashMap<>();

    private final @NotNull File settingsFile;
    private final @NotNull Gson gson;
    private final @NotNull Map<String, JsonObjectMap> settings;


    @Inject
    CosmeticSettingsStore(@FeatherPathModule.FeatherDir Path featherDir, @FeatherModule.GsonQualifier @NotNull Gson gson) {
        this.settingsFile = featherDir.resolve("cosmetic_settings.json").toFile();
        this.gson = gson;
        try {
            // A failure to create the file is rethrown as an unchecked RuntimeException, so
            // construction fails.
            if(!this.settingsFile.exists()) {
                this.settingsFile.getParentFile().mkdirs();
                this.settingsFile.createNewFile();
            }
        }catch (IOException e) {throw new RuntimeException(e);}
        Type mapJsonObj = new TypeToken<HashMap<String,JsonObjectMap>>(){}.getType();
        Map<String,JsonObjectMap> fileSettings = Sources.fromFile(this.settingsFile).read(gson, mapJsonObj);
        // A null read result becomes an empty HashMap, so settings is never null after
        // construction.
        if(fileSettings == null) fileSettings = new HashMap<>();
        this.settings = fileSettings;
    }

    /**
     * Serialises the stored JsonObjectMap to a tree and deserialises it as clazz, so the entry can
     * be read as any class whose fields match its JSON keys.
     */
    public <T> T getSetting(@NotNull String embedType, @NotNull Class<T> clazz) {
        JsonElement tree = this.gson.toJsonTree(settings.get(embedType));
        return this.gson.fromJson(tree, clazz);
    }

    public void putSetting(@NotNull String embedType, @NotNull JsonObjectMap instance) {
        settings.put(embedType, instance);
        this.save();
    }

    public void save() {
        Sources.fromFile(this.settingsFile).writeJson(this.gson, settings);
    }

    /**
     * Returns the live map itself; changes made through it reach the file only on the next save().
     */
    public @NotNull Map<String, JsonObjectMap> getSettings() {
        return this.settings;
    }
}
