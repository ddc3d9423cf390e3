/*
 * Writes ConfigurationSnapshot contents back to disk as JSON, splitting sections between the
 * profile file and the sidebar file by each module type's isSidebar flag. save partitions the
 * settings and calls writeFile once for each file, which streams a top-level object of sections
 * through writeSections and writeSection. Arbitrary data goes only into the profile file, under a
 * reserved key at the start of each section, in the layout ConfigurationLoader reads back.
 * updateSection patches one section of the manager's snapshot, loading it first if absent, then
 * saves everything.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigurationWriter {

    @NotNull private final ConfigurationManager manager;

    public ConfigurationWriter(@NotNull ConfigurationManager manager) {
        this.manager = manager;
    }

    public void updateSection(@NotNull ModuleType section, @NotNull Map<String, String> data,
                              @NotNull Map<String, JsonElement> arbitraryData) {
        ConfigurationSnapshot snapshot = this.manager.getConfiguration();
        if (snapshot == null) {
            this.manager.load();
            snapshot = this.manager.getConfiguration();
        }
        assert snapshot != null;
        // The manager's own snapshot is changed in place, so the update is visible in memory as
        // well as on disk.
        snapshot.getSettings().put(section, data);
        snapshot.getArbitraryData().put(section, arbitraryData);
        save(snapshot);
    }

    public void save(@NotNull ConfigurationSnapshot context) {
        // Grouping by a boolean gives at most two entries, for example two profile sections and
        // one sidebar section become {false: 2 sections, true: 1 section}, and a side with no
        // sections is absent.
        Map<Boolean, Map<ModuleType, Map<String, String>>> partitioned = context.getSettings().entrySet()
                .stream().collect(Collectors.groupingBy(entry -> entry.getKey().isSidebar(), Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));

        // With these defaults both files are still written when one side is empty, and that file
        // then holds just {}.
        Map<ModuleType, Map<String, String>> profileData = partitioned.getOrDefault(false, new EnumMap<>(ModuleType.class));
        Map<ModuleType, Map<String, String>> sidebarData = partitioned.getOrDefault(true, new EnumMap<>(ModuleType.class));

        writeFile(this.manager.getProfileFile(), profileData, context.getArbitraryData());
        writeFile(this.manager.getSidebarFile(), sidebarData, null);
    }

    private void writeFile(@NotNull File file, @NotNull Map<ModuleType, Map<String, String>> data,
                           @Nullable Map<ModuleType, Map<String, JsonElement>> arbitraryData) {
        try (FileWriter fileWriter = new FileWriter(file); BufferedWriter writer = new BufferedWriter(fileWriter);
             JsonWriter jsonWriter = new JsonWriter(writer)) {

            if (!file.exists() && !file.createNewFile()) {
                throw new IOException("Configuration file could not be created");
            }

            writeSections(jsonWriter, data, arbitraryData);
        } catch (IOException ex) {
            // An I/O failure is rethrown unchecked, so callers such as
            // ConfigurationManager.setConfiguration see a RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    private void writeSections(@NotNull JsonWriter writer, @NotNull Map<ModuleType, Map<String, String>> context,
                               @Nullable Map<ModuleType, Map<String, JsonElement>> arbitraryData) throws IOException {
        writer.beginObject();
        for (Map.Entry<ModuleType, Map<String, String>> entry : context.entrySet()) {
            ModuleType type = entry.getKey();
            Map<String, String> section = entry.getValue();
            // The section is keyed by the type's slug, which the loader later passes to
            // ModuleType.fromSlug.
            writer.name(type.getSlug());
            writeSection(writer, section, arbitraryData != null ? arbitraryData.get(type) : null);
        }
        writer.endObject();
    }

    private void writeSection(@NotNull JsonWriter writer, @NotNull Map<String, String> section,
                              @Nullable Map<String, JsonElement> arbitraryData) throws IOException {
        writer.beginObject();
        if (arbitraryData != null) {
            // This literal must match the key readSection checks for on load.
            writer.name("**ArbitraryData**");
            GsonProvider.getGson().toJson(arbitraryData, new TypeToken<Map<String, JsonObject>>() {
            }.getType(), writer);
        }
        for (Map.Entry<String, String> entry : section.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Each setting is written as a JSON string, which readSection reads back with
            // nextString.
            writer.name(key).value(value);
        }
        writer.endObject();
    }
}
