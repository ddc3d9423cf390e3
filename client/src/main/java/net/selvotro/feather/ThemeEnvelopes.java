/*
 * Loads a theme from a JSON file and accepts it only as an envelope. load checks the path, reads
 * at most MAX_BYTES and passes the text to parse. parse checks the nesting depth first, then
 * parses with Gson and requires a numeric envelope field of at least 1. Every failure returns
 * null, and load logs a warning saying which step failed.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class ThemeEnvelopes {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ThemeEnvelopes");

    static final int MAX_BYTES = 1024 * 1024;

    static final int MAX_DEPTH = 64;

    @Nullable
    public static JsonObject load(final String rawPath) {
        final byte[] bytes;
        try {
            final Path file = Paths.get(rawPath);
            // Relative paths, and anything that is not a regular file such as a directory, are
            // rejected before any reading.
            if (!file.isAbsolute() || !Files.isRegularFile(file)) {
                LOGGER.warn("The launch theme file is missing; starting with the stock look");
                return null;
            }
            bytes = readFileBytes(file);
        } catch (final IOException | InvalidPathException | SecurityException ex) {
            LOGGER.warn("The launch theme file can't be read ({}); starting with the stock look", ex.getClass().getSimpleName());
            return null;
        }
        if (bytes == null) {
            LOGGER.warn("The launch theme file is empty or over {} bytes; starting with the stock look", MAX_BYTES);
            return null;
        }
        final JsonObject envelope = parse(new String(bytes, StandardCharsets.UTF_8));
        if (envelope == null) {
            LOGGER.warn("The launch theme file is not a theme envelope; starting with the stock look");
        }
        return envelope;
    }

    private static byte @Nullable [] readFileBytes(final Path file) throws IOException {
        // The size is checked again while reading because the file can grow after Files.size is
        // taken.
        if (Files.size(file) > MAX_BYTES) {
            return null;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] scratch = new byte[64 * 1024];
        try (final InputStream in = Files.newInputStream(file)) {
            int n;
            // read returns -1 at the end of the stream. The 64 KB buffer is never empty, so it
            // does not return 0 here.
            while ((n = in.read(scratch)) > 0) {
                out.write(scratch, 0, n);
                if (out.size() > MAX_BYTES) {
                    return null;
                }
            }
        }
        // An empty file is treated like an oversized one: both return null.
        return out.size() == 0 ? null : out.toByteArray();
    }

    @Nullable
    public static JsonObject parse(final String json) {
        // Counts chars, not bytes. Text decoded from at most MAX_BYTES bytes never has more chars
        // than that, so this check matters only for direct callers.
        if (json.length() > MAX_BYTES) {
            return null;
        }
        // Rejects deep nesting with a cheap scan before the parser recurses into it.
        // StackOverflowError is still caught below.
        if (!checkDepth(json, MAX_DEPTH)) {
            return null;
        }
        try {
            final JsonElement element = new JsonParser().parse(json);
            return element != null && element.isJsonObject() ? validateEnvelope(element.getAsJsonObject()) : null;
        } catch (final JsonParseException | IllegalStateException | StackOverflowError ex) {
            return null;
        }
    }

    @Nullable
    public static JsonObject validateEnvelope(@Nullable final JsonObject root) {
        // A missing envelope field reads as 0.0 and is rejected. Values of 1 or 2 pass, and 0.5
        // does not.
        if (root == null || (JsonUtils.getDouble(root, "envelope", 0.0) < 1.0)) {
            return null;
        }
        return root;
    }

    /**
     * Counts bracket depth outside string literals, so {"a":[{}]} reaches 3. Inside a string, a
     * backslash skips the next char, so an escaped quote does not end the string. Extra closing
     * brackets drive depth negative without failing the check.
     */
    static boolean checkDepth(final String json, final int maxDepth) {
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < json.length(); i++) {
            final char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
                if (depth > maxDepth) {
                    return false;
                }
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return true;
    }

    private ThemeEnvelopes() {
    }
}
