/*
 * Reads per-module string settings and free-form JSON settings from JSON files. Each file is an
 * object keyed by module slug, and each slug holds an object of string values plus an optional
 * **ArbitraryData** object. loadMergedSettings takes non-sidebar modules from the config source
 * and sidebar modules from the sidebar file, so the two sets of modules can't overlap. A missing
 * or unreadable file yields an empty bundle instead of an exception.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class KeybindSettingsLoader
{
    @NotNull
    private final ConfigManager settingsPaths;
    
    public KeybindSettingsLoader(@NotNull final ConfigManager settingsPaths) {
        this.settingsPaths = settingsPaths;
    }
    
    @NotNull
    public SettingsBundle loadMergedSettings() {
        // The config source is parsed here and again for configArbitrary below; each parse reads
        // the file afresh.
        final Stream<Map.Entry<ModuleType, Map<String, String>>> configBindings = this.loadFromFile(this.settingsPaths.getConfigDirectory()).getStringSettings().entrySet().stream().filter(entry -> !entry.getKey().isSidebar());
        final Stream<Map.Entry<ModuleType, Map<String, String>>> sidebarBindings = this.loadFromFile(this.settingsPaths.getSidebarFile()).getStringSettings().entrySet().stream().filter(entry -> entry.getKey().isSidebar());
        // Arbitrary JSON is taken only from the config source, so arbitrary data stored under
        // sidebar modules is dropped.
        final Map<ModuleType, Map<String, JsonElement>> configArbitrary = this.loadFromFile(this.settingsPaths.getConfigDirectory()).getJsonSettings().entrySet().stream().filter(entry -> !entry.getKey().isSidebar()).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        // toMap throws on a duplicate key, but none can occur: each stream comes from a map keyed
        // by module type, and the isSidebar filters split the types between the two streams.
        final Map<ModuleType, Map<String, String>> allSettings = Stream.concat(configBindings, sidebarBindings).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        return new SettingsBundle(allSettings, configArbitrary);
    }
    
    @NotNull
    public SettingsBundle loadFromFile(final File file) {
        if (!file.exists()) {
            // An empty EnumMap plus a HashMap keeps callers free of null checks.
            return new SettingsBundle(new EnumMap<>(ModuleType.class), new HashMap<>());
        }
        try (final JsonReader reader = new JsonReader(new BufferedReader(new FileReader(file)))) {
            return this.readSettings(reader);
        }
        catch (IOException e) {
            return new SettingsBundle(new EnumMap<>(ModuleType.class), new HashMap<>());
        }
    }
    
    @NotNull
    private SettingsBundle readSettings(@NotNull final JsonReader reader) throws IOException {
        final Map<ModuleType, Map<String, String>> settingsMap = new EnumMap<>(ModuleType.class);
        final Map<ModuleType, Map<String, JsonElement>> arbitraryMap = new EnumMap<>(ModuleType.class);
        reader.beginObject();
        while (reader.hasNext()) {
            final ModuleType type = ModuleType.fromSlug(reader.nextName());
            if (type == null) {
                // Slugs that match no module type are skipped whole, along with their values.
                reader.skipValue();
            }
            else {
                // A slug that appears twice keeps only its last object of strings.
                settingsMap.put(type, this.readKeyBindings(reader, type, arbitraryMap));
            }
        }
        reader.endObject();
        return new SettingsBundle(settingsMap, arbitraryMap);
    }
    
    @NotNull
    private Map<String, String> readKeyBindings(@NotNull final JsonReader reader, final ModuleType type, final Map<ModuleType, Map<String, JsonElement>> arbitraryMap) throws IOException {
        final Map<String, String> nameMap = new HashMap<>();
        final Gson gson = GsonHolder.getGson();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            // The reserved key's value is read whole by Gson as a map of JSON elements and stored
            // by module type rather than among the string settings.
            if (name.equals("**ArbitraryData**")) {
                final Map<String, JsonElement> arbitraryData = (Map<String, JsonElement>)gson.fromJson(reader, new TypeToken<Map<String, JsonElement>>() {}.getType());
                arbitraryMap.put(type, arbitraryData);
            }
            else {
                // Every other value must be readable as a string; for example, {"volume": "5"}
                // stores volume mapped to 5.
                final String value = reader.nextString();
                nameMap.put(name, value);
            }
        }
        reader.endObject();
        return nameMap;
    }
}
