/*
 * Turns a ConfigSnapshot into JSON. saveModuleConfig puts one module's settings and extra data
 * into the cached snapshot, loading the configuration first if none is cached, then calls
 * saveConfig. saveConfig splits modules by isSidebar into two files: the main one gets the other
 * settings plus extras, presets and unknown entries, and the sidebar file gets sidebar settings
 * and unknown sidebar mods. Both files are built in memory and passed to SafeFiles.scheduleSave.
 * writeConfigToPath writes the whole unsplit snapshot straight to a path on the calling thread.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModConfigSerializer {

    @NotNull
    private final Configuration2 configuration;

    public ModConfigSerializer(@NotNull Configuration2 configuration) {
        this.configuration = configuration;
    }

    public void saveModuleConfig(@NotNull ModuleType module, @NotNull Map<String, String> inner, @NotNull Map<String, JsonElement> extra) {
        ConfigSnapshot configCache = this.configuration.getSidebar();
        if (configCache == null) {
            this.configuration.load();
            configCache = this.configuration.getSidebar();
        }

        // load() is expected to fill the snapshot, and the assert checks this only when assertions
        // are enabled; a null here would fail on the put below.
        assert configCache != null;
        configCache.getSettings().put(module, inner);
        configCache.getExtra().put(module, extra);

        this.saveConfig(configCache);
    }

    public void saveConfig(@NotNull ConfigSnapshot values) {
        // A side with no modules has no key in the grouping, so getOrDefault supplies an empty map
        // and that file is still written, holding only its unknown entries.
        Map<Boolean, Map<ModuleType, Map<String, String>>> grouped = values.getSettings().entrySet().stream()
                .collect(Collectors.groupingBy(entry -> entry.getKey().isSidebar(),
                        Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
        Map<ModuleType, Map<String, String>> mods = grouped.getOrDefault(false, new EnumMap<>(ModuleType.class));
        Map<ModuleType, Map<String, String>> sidebar = grouped.getOrDefault(true, new EnumMap<>(ModuleType.class));

        this.writeConfigFile(
                this.configuration.getConfigDirectory(), mods,
                values.getExtra(),
                values.getSelectedPresets(),
                values.getUnknownMods(),
                values.getUnknownPresets()
        );
        // Passing null for extras and presets makes writeConfigObject leave those sections out of
        // the sidebar file.
        this.writeConfigFile(
                this.configuration.getSidebarFile(), sidebar,
                null,
                null,
                values.getUnknownSidebarMods(),
                null
        );
    }

    private void writeConfigFile(
            @NotNull File file,
            @NotNull Map<ModuleType, Map<String, String>> values,
            @Nullable Map<ModuleType, Map<String, JsonElement>> extra,
            @Nullable Map<CosmeticSlot, Preset> selectedPresets,
            @NotNull Map<String, JsonElement> unknownMods,
            @Nullable Map<String, Preset> unknownPresets
    ) {
        // JSON is built in a StringWriter and any IOException is rethrown unchecked. The bytes use
        // the platform default charset, while Files.newBufferedWriter in writeConfigToPath encodes
        // as UTF-8.
        StringWriter content = new StringWriter();
        try (JsonWriter writer = new JsonWriter(content)) {
            writeConfigObject(writer, values, extra, selectedPresets, unknownMods, unknownPresets);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        SafeFiles.scheduleSave(file.toPath(), content.toString().getBytes(Charset.defaultCharset()));
    }

    public static void writeConfigToPath(
            @NotNull Path file,
            @NotNull ConfigSnapshot values
    ) throws IOException {
        try (BufferedWriter bufferedWriter = Files.newBufferedWriter(file); JsonWriter writer = new JsonWriter(bufferedWriter)) {
            writeConfigObject(
                    writer,
                    values.getSettings(),
                    values.getExtra(),
                    values.getSelectedPresets(),
                    values.getUnknownMods(),
                    values.getUnknownPresets()
            );
        }
    }

    /**
     * Writes, in order: an optional "**SelectedPresets**" object keyed by slug, one object per
     * module keyed by its slug, and each unknown mod copied as-is. A module with slug "zoom",
     * setting "fov" = "70" and no extra data comes out as "zoom": {"fov": "70"}.
     */
    private static void writeConfigObject(
            @NotNull JsonWriter writer,
            @NotNull Map<ModuleType, Map<String, String>> values,
            @Nullable Map<ModuleType, Map<String, JsonElement>> extra,
            @Nullable Map<CosmeticSlot, Preset> selectedPresets,
            @NotNull Map<String, JsonElement> unknownMods,
            @Nullable Map<String, Preset> unknownPresets
    ) throws IOException {
        writer.beginObject();

        boolean hasKnownPresets = selectedPresets != null && !selectedPresets.isEmpty();
        boolean hasUnknownPresets = unknownPresets != null && !unknownPresets.isEmpty();
        // Presets are written only when at least one preset map is non-empty. Unknown presets are
        // added after the known ones, so on a shared slug the unknown one wins; LinkedHashMap
        // keeps insertion order.
        if (hasKnownPresets || hasUnknownPresets) {
            Map<String, Preset> bySlug = new LinkedHashMap<>();
            if (selectedPresets != null) {
                for (Map.Entry<CosmeticSlot, Preset> entry : selectedPresets.entrySet()) {
                    bySlug.put(entry.getKey().getSlug(), entry.getValue());
                }
            }
            if (unknownPresets != null) {
                bySlug.putAll(unknownPresets);
            }
            writer.name("**SelectedPresets**");
            GsonProvider.getGson().toJson(bySlug, new TypeToken<Map<String, Preset>>() {}.getType(), writer);
        }

        for (Map.Entry<ModuleType, Map<String, String>> entry : values.entrySet()) {
            ModuleType module = entry.getKey();
            Map<String, String> inner = entry.getValue();

            writer.name(module.getSlug());
            // A null extra map, or a module missing from it, writes no "**ArbitraryData**" key.
            writeModuleValues(writer, inner, extra != null ? extra.get(module) : null);
        }

        for (Map.Entry<String, JsonElement> entry : unknownMods.entrySet()) {
            writer.name(entry.getKey());
            GsonProvider.getGson().toJson(entry.getValue(), writer);
        }

        writer.endObject();
    }

    private static void writeModuleValues(
            @NotNull JsonWriter writer,
            @NotNull Map<String, String> inner,
            @Nullable Map<String, JsonElement> extra
    ) throws IOException {
        writer.beginObject();

        // Extra data comes first as a nested object, then each setting as a string value. An empty
        // inner map with no extra data gives {}.
        if (extra != null) {
            writer.name("**ArbitraryData**");
            GsonProvider.getGson().toJson(extra, new TypeToken<Map<String, JsonObject>>() {
            }.getType(), writer);
        }

        for (Map.Entry<String, String> entry : inner.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            writer.name(key).value(value);
        }
        writer.endObject();
    }
}
