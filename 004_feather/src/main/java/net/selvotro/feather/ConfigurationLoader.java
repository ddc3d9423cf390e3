/*
 * Reads saved module settings from JSON files into ConfigurationSnapshot objects. loadCombined
 * reads the profile file and the sidebar file through loadFile. It keeps the non-sidebar sections
 * from the profile and the sidebar sections from the sidebar file, and merges them into one
 * snapshot whose arbitrary data comes from the profile alone. loadFile hands an open reader to
 * readConfiguration, which walks the top-level object and passes each recognised section to
 * readSection. File locations come from the ConfigurationManager given at construction.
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

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ConfigurationLoader {
    private static final Logger LOGGER = DevLog.getLogger("ConfigurationLoader");

    @NotNull private final ConfigurationManager manager;

    public ConfigurationLoader(@NotNull ConfigurationManager manager) {
        this.manager = manager;
    }

    @NotNull
    public ConfigurationSnapshot loadCombined() {
        // Each module type is taken from exactly one file, so the two streams hold disjoint keys
        // and the toMap merge below never meets a duplicate key.
        Stream<Map.Entry<ModuleType, Map<String, String>>> profileSettings =
                loadFile(this.manager.getProfileFile()).getSettings().entrySet().stream().filter(s -> !s.getKey().isSidebar());

        Stream<Map.Entry<ModuleType, Map<String, String>>> sidebarSettings =
                loadFile(this.manager.getSidebarFile()).getSettings().entrySet().stream().filter(s -> s.getKey().isSidebar());

        // Arbitrary data is taken from the profile file only, matching the writer, which writes
        // none into the sidebar file.
        Map<ModuleType, Map<String, JsonElement>> arbitraryData =
                loadFile(this.manager.getProfileFile()).getArbitraryData().entrySet().stream().filter(s -> !s.getKey().isSidebar())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        Map<ModuleType, Map<String, String>> settings = Stream.concat(profileSettings, sidebarSettings)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        return new ConfigurationSnapshot(settings, arbitraryData);
    }

    @NotNull
    public ConfigurationSnapshot loadFile(File file) {
        // A missing file yields an empty but mutable snapshot, so a first start with no files
        // simply has no settings.
        if (!file.exists()) return new ConfigurationSnapshot(new EnumMap<>(ModuleType.class), new HashMap<>());

        try (JsonReader reader = new JsonReader(new BufferedReader(new FileReader(file)))) {
            return readConfiguration(reader);
        } catch (IOException e) {
            // A damaged file is logged and read as empty, so the start still goes on.
            LOGGER.error("Error while trying to read configuration file {}", file, e);
            return new ConfigurationSnapshot(new EnumMap<>(ModuleType.class), new HashMap<>());
        }
    }

    /**
     * Reads the whole config
     */
    @NotNull
    private ConfigurationSnapshot readConfiguration(@NotNull JsonReader reader) throws IOException {
        Map<ModuleType, Map<String, JsonElement>> arbitraryData = new EnumMap<>(ModuleType.class);
        Map<ModuleType, Map<String, String>> data = new EnumMap<>(ModuleType.class);

        reader.beginObject();
        while (reader.hasNext()) {
            ModuleType type = ModuleType.fromSlug(reader.nextName());
            // A slug that fromSlug does not resolve is skipped along with its whole value, so
            // sections of unknown types are dropped on read.
            if (type == null) {
                reader.skipValue();
                continue;
            }
            data.put(type, readSection(reader, type, arbitraryData));
        }

        reader.endObject();

        return new ConfigurationSnapshot(data, arbitraryData);
    }

    /**
     * Reads a single section of the config
     */
    @NotNull
    private Map<String, String> readSection(@NotNull JsonReader reader, ModuleType type,
                                            Map<ModuleType, Map<String, JsonElement>> arbitraryData) throws IOException {
        Map<String, String> sectionData = new HashMap<>();
        Gson gson = GsonProvider.getGson();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // This reserved key holds the section's free-form JSON, which is decoded by Gson into
            // a map and stored in the shared arbitraryData map under this section's type instead
            // of among the string settings.
            if (name.equals("**ArbitraryData**")) {
                arbitraryData.put(type, gson.fromJson(reader, new TypeToken<Map<String, JsonElement>>() {
                }.getType()));
            } else {
                // Every other value is read as text, and JsonReader.nextString also accepts a
                // number and returns its string form, so 5 becomes "5".
                sectionData.put(name, reader.nextString());
            }
        }
        reader.endObject();
        return sectionData;
    }
}
