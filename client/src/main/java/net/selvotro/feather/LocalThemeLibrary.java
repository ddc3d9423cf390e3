package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.Value;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The single {@code library.json} that keeps the user's locally created themes: every theme's name and its full
 * theme document, the id of the theme that is currently active, and the file's format version.
 */
final class LocalThemeLibrary {

    /**
     * One library entry.
     */
    @Data
    static final class Theme {
        /**
         * Entries without a string id or an object document are dropped on load, so id and
         * document are never null after parsing.
         */
        private final String id;
        private final String name;
        /** The theme's version; 1 when the file gives none. */
        private final long version;
        private final JsonObject document;
    }

    /** The whole library: which theme is active, and every known local theme. */
    @Value
    static class State {
        String active;
        List<Theme> themes;

        /**
         * Linear scan that returns the first match, so of two entries sharing an id only the
         * earlier one is found. Returns null when no theme has that id.
         */
        @Nullable
        Theme findTheme(String id) {
            for (Theme theme : this.themes) {
                if (theme.getId().equals(id)) return theme;
            }

            return null;
        }
    }

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("LocalThemeLibrary");

    static final String libraryFileName = "library.json";
    static final int formatVersion = 1;

    /** Library files larger than this are ignored. */
    private static final long maxFileBytes = 32L * 1024L * 1024L;

    /**
     * serializeNulls keeps a null active id or name as an explicit null in the file instead of
     * dropping the key.
     */
    private static final Gson gson = new GsonBuilder()
        .serializeNulls()
        .setPrettyPrinting()
        .create();

    /** The state a fresh install starts from: the default preset active and no local themes. */
    static final State emptyState = new State("preset:dawn", Collections.emptyList());

    private final Path directory;

    LocalThemeLibrary(Path directory) {
        this.directory = directory;
    }

    Path getDirectory() {
        return this.directory;
    }

    boolean libraryFileExists() {
        return Files.isRegularFile(this.directory.resolve(libraryFileName));
    }

    /** Reads the library, or an {@link #emptyState empty} one if there is no (readable) file - which is also how a first run looks. */
    State load() {
        Path file = this.directory.resolve(libraryFileName);
        // A missing file is the normal first run, so it returns the empty state without logging.
        if (!Files.isRegularFile(file)) return emptyState;

        try {
            // The size is checked before reading, so an oversized file is never loaded into
            // memory; the limit is 32 * 1024 * 1024 = 33,554,432 bytes.
            if (Files.size(file) > maxFileBytes) {
                logger.warn("The local theme library is over {} bytes; ignoring it", maxFileBytes);
                return emptyState;
            }

            String raw = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            JsonElement root = new JsonParser().parse(raw);
            // Valid JSON whose root is an array, primitive or null counts as an empty library
            // rather than an error.
            return root.isJsonObject() ? parseState(root.getAsJsonObject()) : emptyState;
        } catch (IOException | RuntimeException exception) {
            // A corrupt library falls back to the default state.
            logger.error("Couldn't read the local theme library; starting with the presets", exception);
            return emptyState;
        }
    }

    /**
     * Tolerant parse: any field of the wrong type falls back to a default instead of failing, and
     * the "format" field is never read.
     */
    static State parseState(JsonObject root) {
        String active = optionalString(root.get("active"));
        List<Theme> themes = new ArrayList<>();

        JsonElement list = root.get("themes");
        if (list instanceof JsonArray) {
            for (JsonElement element : (JsonArray) list) {
                if (!(element instanceof JsonObject)) continue;
                JsonObject entry = (JsonObject) element;

                String id = optionalString(entry.get("id"));
                JsonElement document = entry.get("document");
                if (id == null || !(document instanceof JsonObject)) continue;

                String name = optionalString(entry.get("name"));
                JsonElement version = entry.get("version");

                // A missing name falls back to the id and a non-numeric version to 1; a fractional
                // version is truncated, so 2.7 becomes 2.
                themes.add(new Theme(
                    id,
                    name != null ? name : id,
                    version != null && version.isJsonPrimitive() && version.getAsJsonPrimitive().isNumber()
                        ? version.getAsLong() : 1L,
                    (JsonObject) document));
            }
        }

        // The active id is not checked against the themes, so it may name a preset or an id with
        // no entry.
        return new State(active != null ? active : emptyState.getActive(), Collections.unmodifiableList(themes));
    }

    static JsonObject toJson(State state) {
        JsonObject root = new JsonObject();
        root.addProperty("format", formatVersion);
        root.addProperty("active", state.getActive());

        JsonArray themes = new JsonArray();
        for (Theme theme : state.getThemes()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", theme.getId());
            entry.addProperty("name", theme.getName());
            entry.addProperty("version", theme.getVersion());
            entry.add("document", theme.getDocument());

            themes.add(entry);
        }
        root.add("themes", themes);

        return root;
    }

    void save(State state) throws IOException {
        // The directory is created first so the write always has a parent to go into.
        Files.createDirectories(this.directory);

        byte[] content = gson.toJson(toJson(state)).getBytes(StandardCharsets.UTF_8);
        SafeFiles.writeAtomically(this.directory.resolve(libraryFileName), content, false);
    }

    @Nullable
    private static String optionalString(@Nullable JsonElement value) {
        // Only JSON strings count; a number or boolean under the key gives null, not its text
        // form.
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
            ? value.getAsString()
            : null;
    }

}
