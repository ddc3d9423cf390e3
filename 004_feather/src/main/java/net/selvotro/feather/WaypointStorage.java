/*
 * Persists the module's LocationZone set as JSON in waypoints.json under the given directory.
 * Loads and saves both go through the config manager's executeAsync and lock on this instance's
 * Path object, so its reads and writes do not overlap. A load hands its result back through
 * executeOnMainThread. A read or parse failure yields an empty set instead of an exception.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

class WaypointStorage {

    private static final String FILE_NAME = "waypoints.json";
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * ChromaColor gets its own adapter, used both for writing and for the first parse attempt in
     * readWaypoints.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ChromaColor.class, new ChromaColorAdapter())
            .create();

    private final Path file;

    public WaypointStorage(Path miscDataDirectory) {
        this.file = miscDataDirectory.resolve(FILE_NAME);
    }

    public CompletableFuture<Set<LocationZone>> loadWaypoints() {
        final CompletableFuture<Set<LocationZone>> future = new CompletableFuture<>();
        FeatherCore.getConfigManager().executeAsync(() -> {
            synchronized (this.file) {
                final Set<LocationZone> deathLocations = readWaypoints(this.file);
                FeatherCore.getConfigManager().executeOnMainThread(() -> future.complete(deathLocations));
            }
        });
        return future;
    }

    public void saveWaypoints(Set<LocationZone> waypoints) {
        // Copied before going async so the caller can keep changing its set while the write runs.
        // The LinkedHashSet keeps the caller's iteration order in the file.
        final Set<LocationZone> copy = new LinkedHashSet<>(waypoints);
        FeatherCore.getConfigManager().executeAsync(() -> {
            synchronized (this.file) {
                writeJson(copy, this.file);
            }
        });
    }

    private static void writeJson(final Collection<LocationZone> collection, final Path path) {
        // Opening with default options creates the file, or truncates it before the new JSON is
        // written.
        try (final BufferedWriter writer = Files.newBufferedWriter(path, CHARSET)) {
            GSON.toJson(collection, writer);
        } catch (IOException | JsonIOException ex) {
            // ignore
        }
    }

    private static Set<LocationZone> readWaypoints(final Path path) {
        try {
            final String raw = readText(path, CHARSET);
            // A TypeToken of LinkedHashSet makes Gson build that type, so the order in the file is
            // kept.
            final Type type = new TypeToken<LinkedHashSet<LocationZone>>() {
            }.getType();
            try {
                // Gson gives null for empty input, which falls through to the empty set below.
                final Set<LocationZone> parsed = GSON.fromJson(raw, type);
                if (parsed != null) {
                    return parsed;
                }
            } catch(final JsonSyntaxException ex) {
                // On a syntax error the same text is retried with the Gson from GsonProvider. If
                // that throws too, the outer catch leads to the empty set.
                return GsonProvider.getGson().fromJson(raw, type);
            }
        } catch (Exception ex) {
            // ignore
        }

        // Reached on a missing or unreadable file, a null parse, or any exception from either
        // parse.
        return new HashSet<>(0);
    }

    private static String readText(final Path path, final Charset charset) throws IOException {
        final byte[] bytes = Files.readAllBytes(path);
        return new String(bytes, charset);
    }

}
