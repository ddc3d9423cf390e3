/*
 * Reads module settings from JSON files into ConfigSnapshot objects. The load method parses one
 * file through SafeFiles.read and falls back to an empty snapshot, holding the stored presets,
 * when that yields null. The parseSettings method walks the top-level object and sorts each name
 * as the reserved preset key, a known module or an unknown name. The parseModuleSettings method
 * reads one module's string values and its arbitrary-data block. The loadCombined method loads the
 * main and sidebar files and merges them, taking non-sidebar modules from the first and sidebar
 * modules from the second.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class ModSettingsLoader {

    @NotNull
    private final Configuration2 configuration;

    public ModSettingsLoader(@NotNull Configuration2 configuration) {
        this.configuration = configuration;
    }

    @NotNull
    public ConfigSnapshot loadCombined() {
        ConfigSnapshot mainFile = this.load(this.configuration.getConfigDirectory());
        ConfigSnapshot sidebarFile = this.load(this.configuration.getSidebarFile());

        // Only non-sidebar modules are taken from the main file; the sidebar file supplies the
        // rest.
        Stream<Map.Entry<ModuleType, Map<String, String>>> modsStream = mainFile.getSettings()
                .entrySet()
                .stream()
                .filter(entry -> !entry.getKey().isSidebar());

        Stream<Map.Entry<ModuleType, Map<String, String>>> sidebarStream = sidebarFile.getSettings()
                .entrySet()
                .stream()
                .filter(entry -> entry.getKey().isSidebar());

        // Null values are dropped because Collectors.toMap throws on null values. Extras come only
        // from the main file.
        Map<ModuleType, Map<String, JsonElement>> modExtras = mainFile.getExtra()
                .entrySet()
                .stream()
                .filter(entry -> !entry.getKey().isSidebar())
                .filter(entry -> entry.getValue() != null)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        // Collectors.toMap throws on duplicate keys; the opposite isSidebar filters keep the two
        // streams disjoint.
        Map<ModuleType, Map<String, String>> settingMap = Stream.concat(modsStream, sidebarStream)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        // Unknown mods are kept separately for each file, while presets and unknown presets come
        // from the main file only.
        return new ConfigSnapshot(settingMap,
                modExtras,
                mainFile.getSelectedPresets(),
                mainFile.getUnknownMods(),
                sidebarFile.getUnknownMods(),
                mainFile.getUnknownPresets()
        );
    }

    @NotNull
    public ConfigSnapshot load(File file) {
        ConfigSnapshot set = SafeFiles.read(file.toPath(), bytes -> {
            // Bytes are decoded with the platform default charset, not a fixed one.
            InputStreamReader content = new InputStreamReader(new ByteArrayInputStream(bytes), Charset.defaultCharset());

            try (JsonReader reader = new JsonReader(content)) {
                return this.parseSettings(reader);
            }
        });

        // When the read yields null, an empty snapshot is built instead, holding the presets
        // already in storage.
        if (set != null) {
            return set;
        }

        return new ConfigSnapshot(
                new EnumMap<>(ModuleType.class),
                new HashMap<>(),
                this.configuration.getPresetStorage().getSelectedPresets()
        );
    }

    @NotNull
    private ConfigSnapshot parseSettings(@NotNull JsonReader reader) throws IOException {
        Map<ModuleType, Map<String, String>> values = new EnumMap<>(ModuleType.class);
        Map<ModuleType, Map<String, JsonElement>> extra = new EnumMap<>(ModuleType.class);
        Map<CosmeticSlot, Preset> selectedPresets = new LinkedHashMap<>();
        Map<String, JsonElement> unknownMods = new LinkedHashMap<>();
        Map<String, Preset> unknownPresets = new LinkedHashMap<>();

        Gson gson = GsonProvider.getGson();
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            // Reserved key holding a map of slot slug to preset instead of module settings.
            if (name.equals("**SelectedPresets**")) {
                Map<String, Preset> parsed = gson.fromJson(reader, new TypeToken<Map<String, Preset>>() {
                }.getType());

                if (parsed != null) {
                    for (Map.Entry<String, Preset> entry : parsed.entrySet()) {
                        // Slugs with no matching slot go to unknownPresets; LinkedHashMap keeps
                        // the order they appear in the file.
                        CosmeticSlot type = CosmeticSlot.fromSlug(entry.getKey());
                        if (type != null) {
                            selectedPresets.put(type, entry.getValue());
                        } else {
                            unknownPresets.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                continue;
            }

            // Unrecognised names keep their raw JSON tree so the data is not lost.
            ModuleType module = ModuleType.fromSlug(name);
            if (module == null) {
                unknownMods.put(name, gson.fromJson(reader, JsonElement.class));
                continue;
            }

            // A repeated module name replaces the earlier entry, because put overwrites.
            Map<String, String> inner = this.parseModuleSettings(reader, module, extra);
            values.put(module, inner);
        }

        reader.endObject();

        // Runs on every successful parse, so in loadCombined the sidebar file, parsed second, sets
        // the stored presets last.
        this.configuration.getPresetStorage().setSelectedPresets(selectedPresets);

        return new ConfigSnapshot(values, extra, selectedPresets, unknownMods, new HashMap<>(), unknownPresets);
    }

    @NotNull
    private Map<String, String> parseModuleSettings(@NotNull JsonReader reader, ModuleType moduleType, Map<ModuleType, Map<String, JsonElement>> extra) throws IOException {
        Map<String, String> inner = new HashMap<>();

        Gson gson = GsonProvider.getGson();
        reader.beginObject();

        while (reader.hasNext()) {
            String key = reader.nextName();
            // Reserved key inside a module object. Its map goes to extra, and JSON null stores
            // null, which loadCombined later filters out.
            if (key.equals("**ArbitraryData**")) {
                Map<String, JsonElement> arbitraryDataMap = gson.fromJson(reader, new TypeToken<Map<String, JsonElement>>() {
                }.getType());

                extra.put(moduleType, arbitraryDataMap);
                continue;
            }

            // JsonReader.nextString also accepts numbers as text, but throws on booleans, nulls,
            // arrays and objects.
            String value = reader.nextString();

            inner.put(key, value);
        }

        reader.endObject();

        return inner;
    }
}
