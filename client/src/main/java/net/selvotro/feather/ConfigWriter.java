/*
 * Writes per-module settings from a SettingsBundle to two JSON files, split by
 * ModuleType.isSidebar. Non-sidebar modules go to the file from getConfigDirectory together with
 * their JSON data, and sidebar modules go to getSidebarFile with string values only. Each file
 * holds one object keyed by module slug, and each module's object has an optional
 * "**ArbitraryData**" member followed by its string pairs. save replaces one module's maps and
 * rewrites both files.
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

public class ConfigWriter {

  @NotNull private final ConfigManager configManager;

  public ConfigWriter(@NotNull ConfigManager configManager) {
    this.configManager = configManager;
  }

  public void save(
      @NotNull ModuleType moduleType,
      @NotNull Map<String, String> settings,
      @NotNull Map<String, JsonElement> arbitraryData) {
    SettingsBundle bundle = this.configManager.getSidebarState();

    if (bundle == null) {
      this.configManager.loadSidebarState();
    }

    assert bundle != null;
    // The module's earlier string and JSON maps are replaced, not merged, and both files are then
    // rewritten from the whole bundle.
    bundle.getStringSettings().put(moduleType, settings);
    bundle.getJsonSettings().put(moduleType, arbitraryData);

    writeAll(bundle);
  }

  public void writeAll(@NotNull SettingsBundle bundle) {
    // groupingBy only creates keys it sees, so a bundle with no sidebar modules has no true entry,
    // and getOrDefault below supplies an empty EnumMap for a missing side. toMap builds a HashMap,
    // so module order in the output follows its iteration order.
    Map<Boolean, Map<ModuleType, Map<String, String>>> sections =
        bundle.getStringSettings().entrySet().stream()
            .collect(
                Collectors.groupingBy(
                    entry -> entry.getKey().isSidebar(),
                    Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));

    Map<ModuleType, Map<String, String>> standardSettings =
        sections.getOrDefault(false, new EnumMap<>(ModuleType.class));
    Map<ModuleType, Map<String, String>> hudSettings =
        sections.getOrDefault(true, new EnumMap<>(ModuleType.class));

    writeFile(this.configManager.getConfigDirectory(), standardSettings, bundle.getJsonSettings());

    // Passing null leaves out the arbitrary-data block for every sidebar module.
    writeFile(this.configManager.getSidebarFile(), hudSettings, null);
  }

  private void writeFile(
      @NotNull File file,
      @NotNull Map<ModuleType, Map<String, String>> settings,
      @Nullable Map<ModuleType, Map<String, JsonElement>> moduleSettings) {
    // Resources close in reverse order, so the JsonWriter flushes through the BufferedWriter
    // before the FileWriter closes. Any IOException, including one from opening the file, is
    // rethrown as an unchecked RuntimeException.
    try (FileWriter fileWriter = new FileWriter(file);
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
        JsonWriter jsonWriter = new JsonWriter(bufferedWriter)) {

      if (!file.exists() && !file.createNewFile()) {
        throw new IOException("Configuration file could not be created");
      }

      writeSection(jsonWriter, settings, moduleSettings);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private void writeSection(
      @NotNull JsonWriter jsonWriter,
      @NotNull Map<ModuleType, Map<String, String>> settings,
      @Nullable Map<ModuleType, Map<String, JsonElement>> moduleSettings)
      throws IOException {

    jsonWriter.beginObject();

    for (Map.Entry<ModuleType, Map<String, String>> entry : settings.entrySet()) {
      ModuleType moduleType = entry.getKey();
      Map<String, String> values = entry.getValue();

      // Only modules present in the string settings get an object, so JSON data for a module with
      // no string entry is never written.
      jsonWriter.name(moduleType.getSlug());

      writeEntries(
          jsonWriter, values, moduleSettings != null ? moduleSettings.get(moduleType) : null);
    }

    jsonWriter.endObject();
  }

  private void writeEntries(
      @NotNull JsonWriter jsonWriter,
      @NotNull Map<String, String> values,
      @Nullable Map<String, JsonElement> jsonEntries)
      throws IOException {

    jsonWriter.beginObject();

    if (jsonEntries != null) {
      jsonWriter.name("**ArbitraryData**");

      // Serializes the map with a Map<String, JsonObject> type token straight into the open
      // writer, as the value of the name written just above.
      GsonHolder.getGson()
          .toJson(jsonEntries, new TypeToken<Map<String, JsonObject>>() {}.getType(), jsonWriter);
    }

    for (Map.Entry<String, String> valueEntry : values.entrySet()) {
      String key = valueEntry.getKey();
      String value = valueEntry.getValue();

      jsonWriter.name(key).value(value);
    }

    jsonWriter.endObject();
  }
}
