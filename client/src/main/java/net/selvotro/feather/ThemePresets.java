package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The bundled theme presets, one envelope each under {@code /assets/dawn/themes/presets/}. The
 * set is fixed and read from the jar classpath.
 * <p>
 * Each preset's envelope and texture bytes live in their own files under the {@link #presetsPath}
 * folder on the jar classpath.
 */
public final class ThemePresets {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("ThemePresets");

    /** The bundled presets, in the order they cycle. */
    public static final List<String> presetIds = Collections.unmodifiableList(Arrays.asList(
            "dawn",
            "light",
            "pride",
            "gothic",
            "kawaii",
            "classic"
    ));

    /** A selection is {@code "preset:<id>"} when it names a bundled preset. */
    public static final String PRESET_PREFIX = "preset:";

    /** Where the preset files live on the jar classpath, slash-rooted for {@link #readResource}. */
    static final String presetsPath = "/assets/dawn/themes/presets/";

    private static final String TEXTURES_DIR = "textures";

    /**
     * The largest preset texture extracted to disk.
     */
    private static final long MAX_TEXTURE_BYTES = 256L * 1024L;

    /**
     * Each preset's envelope read off the classpath, built on first use. Presets are immutable, so
     * read once and served as copies.
     */
    @Nullable
    private static volatile Map<String, JsonObject> presets;

    private ThemePresets() {
    }

    /**
     * A fresh copy of a preset's whole envelope, or {@code null}
     * when the id isn't a bundled preset. Returned as a copy so callers may consume or mutate it.
     */
    @Nullable
    public static JsonObject getEnvelope(String id) {
        JsonObject envelope = loadPresets().get(id);
        return envelope == null ? null : envelope.deepCopy();
    }

    /**
     * A fresh copy of a preset's {@code document} object. {@code null} when the id isn't a
     * bundled preset or it has no document.
     */
    @Nullable
    public static JsonObject getPresetDocument(String id) {
        JsonObject envelope = loadPresets().get(id);
        JsonElement document = envelope == null ? null : envelope.get("document");
        return document instanceof JsonObject ? ((JsonObject) document).deepCopy() : null;
    }

    /** The envelope's {@code name}, falling back to the id for an id that isn't bundled. */
    public static String getPresetName(String id) {
        JsonObject envelope = loadPresets().get(id);
        JsonElement name = envelope == null ? null : envelope.get("name");
        return name != null && name.isJsonPrimitive() ? name.getAsString() : id;
    }

    /** Every preset's envelope keyed by id, in {@link #presetIds} order. Built on first use. */
    static Map<String, JsonObject> loadPresets() {
        // Double-checked initialization. The volatile field publishes the finished map, and the
        // local copy avoids a second volatile read on the fast path.
        Map<String, JsonObject> loaded = presets;
        if (loaded != null) {
            return loaded;
        }
        synchronized (ThemePresets.class) {
            if (presets == null) {
                Map<String, JsonObject> read = new LinkedHashMap<>();
                for (String id : presetIds) {
                    JsonObject envelope = readPreset(id);
                    // A missing or unreadable preset is dropped and not retried, so the map can
                    // hold fewer ids than presetIds. Lookups for that id then return null, or the
                    // id itself as its name.
                    if (envelope != null) {
                        read.put(id, envelope);
                    }
                }
                // Only the map is unmodifiable; the envelopes inside are mutable, which is why the
                // getters hand out deep copies.
                presets = Collections.unmodifiableMap(read);
            }
            return presets;
        }
    }

    /**
     * Read {@code {id}.json} off the classpath. A missing or unreadable file is logged and skipped;
     * it never throws.
     */
    @Nullable
    private static JsonObject readPreset(String id) {
        byte[] bytes = readResource(presetsPath + id + ".json");
        if (bytes == null) {
            logger.error("The bundled theme preset {} is missing", id);
            return null;
        }
        try {
            JsonElement element = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
            // Valid JSON that is not an object, such as an array, is treated like an unreadable
            // preset.
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException exception) {
            logger.error("The bundled theme preset {} can't be read", id, exception);
            return null;
        }
    }

    /**
     * Copy every bundled preset's texture bytes to {@code directory/textures/}, rewriting only
     * what isn't already there unchanged. The file lands atomically via a temp file. Never throws.
     */
    static void extractTextures(Path directory) {
        Path textures = directory.resolve(TEXTURES_DIR);
        for (JsonObject envelope : loadPresets().values()) {
            JsonObject named = ThemeResolver.getObject(
                    ThemeResolver.getObject(envelope, "files"), "textures");
            for (Map.Entry<String, JsonElement> entry : (Set<Map.Entry<String, JsonElement>>) (Set) named.entrySet()) {
                String file = textureFileName(entry.getValue());
                if (file != null) {
                    writeTexture(textures, file);
                }
            }
        }
    }

    /**
     * Write one texture's bytes when they differ from what's on disk, installing atomically via a
     * temp file in the same folder. Never throws.
     */
    private static void writeTexture(Path textures, String file) {
        byte[] bytes = readResource(presetsPath + TEXTURES_DIR + "/" + file);
        // An empty resource of zero bytes passes this check and is written.
        if (bytes == null || bytes.length > MAX_TEXTURE_BYTES) {
            logger.error("The bundled theme texture {} is missing", file);
            return;
        }

        Path target = textures.resolve(file);
        try {
            // Sizes are compared first, so the file is read in full only when the length already
            // matches.
            if (Files.isRegularFile(target) && Files.size(target) == bytes.length
                    && Arrays.equals(Files.readAllBytes(target), bytes)) {
                return;
            }

            Files.createDirectories(textures);
            // The temp file is written in the target folder, so the move stays on the same file
            // system.
            Path temp = textures.resolve(file + ".tmp");
            Files.write(temp, bytes);
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | SecurityException exception) {
            logger.warn("Couldn't write the theme texture {}; it draws as its face colour", file, exception);
        }
    }

    /**
     * The preset's {@code files} block as it appears on disk: fonts/images stay empty, and each
     * texture's {@code path} becomes the extracted copy at {@code directory/textures/<name>.png}.
     */
    static JsonObject buildFiles(String id, Path directory) {
        JsonObject envelope = loadPresets().get(id);
        JsonObject textures = new JsonObject();
        JsonObject named = envelope == null ? new JsonObject()
                : ThemeResolver.getObject(ThemeResolver.getObject(envelope, "files"), "textures");

        for (Map.Entry<String, JsonElement> entry : (Set<Map.Entry<String, JsonElement>>) (Set) named.entrySet()) {
            String file = textureFileName(entry.getValue());
            // Entries that fail the name check are left out here, just as extractTextures skips
            // them. The result lists only textures that can be extracted.
            if (file == null) {
                continue;
            }
            JsonObject texture = entry.getValue().getAsJsonObject().deepCopy();
            // Backslashes become forward slashes, so a Windows path like C:\x\textures\a.png is
            // written as C:/x/textures/a.png.
            texture.addProperty("path", directory.resolve(TEXTURES_DIR).resolve(file)
                    .toAbsolutePath().toString().replace('\\', '/'));
            textures.add(entry.getKey(), texture);
        }

        JsonObject files = new JsonObject();
        files.add("fonts", new JsonObject());
        files.add("images", new JsonObject());
        files.add("textures", textures);
        return files;
    }

    /**
     * The validated file name from a texture entry - the last path segment, letters/digits/dot/dash/
     * underscore only, ending in {@code .png}. Names come from the preset's own file; nothing that
     * isn't a plain file name is ever joined onto a path, so nothing can reach outside the
     * directory. {@code null} means "skip the texture".
     */
    @Nullable
    private static String textureFileName(JsonElement texture) {
        JsonElement path = texture instanceof JsonObject ? ((JsonObject) texture).get("path") : null;
        if (path == null || !path.isJsonPrimitive()) {
            return null;
        }
        String text = path.getAsString();
        // With no slash, lastIndexOf returns -1 and the whole string is kept. For example,
        // "skins/a.png" becomes "a.png", while a backslash path keeps its backslashes and fails
        // the match.
        String name = text.substring(text.lastIndexOf('/') + 1);
        // One to 96 allowed characters before ".png", so an accepted name is at most 100
        // characters.
        return name.matches("[A-Za-z0-9._-]{1,96}\\.png") ? name : null;
    }

    /**
     * Resource bytes off the classpath, or {@code null} when the entry is missing or unreadable.
     *
     * @param path the slash-rooted classpath resource path
     */
    @Nullable
    static byte[] readResource(String path) {
        // try-with-resources accepts a null resource and skips close, so the null check inside is
        // enough.
        try (InputStream stream = ThemePresets.class.getResourceAsStream(path)) {
            if (stream == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            // read blocks until at least one byte arrives or returns -1 at end of stream, so the
            // loop ends only at end of stream.
            while ((read = stream.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } catch (IOException exception) {
            logger.error("Couldn't read {}", path, exception);
            return null;
        }
    }
}
