/*
 * Saves and loads a set of waypoints as JSON in a waypoints.json file inside the given directory,
 * using Gson with a custom adapter for ColorSetting. Loading and saving both run on the
 * scheduler's background thread and lock on this instance's Path object, so one storage never
 * reads and writes at the same time. A load finishes its future on the main thread. Read failures
 * produce an empty set, and write failures are ignored.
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
    private static final String WAYPOINTS_FILE_NAME = "waypoints.json";
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ColorSetting.class, new ChromaColorTypeAdapter())
            .create();

    private final Path storageFile;

    public WaypointStorage(Path storageDir) {
        this.storageFile = storageDir.resolve(WAYPOINTS_FILE_NAME);
    }

    public CompletableFuture<Set<Waypoint>> loadWaypoints() {
        CompletableFuture<Set<Waypoint>> future = new CompletableFuture<>();
        // The read runs off the main thread, so callers must wait on the future rather than expect
        // data right away.
        WishMod.getScheduler().runInBackground(() -> {
            synchronized (this.storageFile) {
                Set<Waypoint> waypoints = readWaypoints(this.storageFile);
                // The future is completed through runOnMainThread, so non-async stages attached
                // before completion run on the main thread.
                WishMod.getScheduler().runOnMainThread(() -> future.complete(waypoints));
            }
        });
        return future;
    }

    public void saveWaypoints(Set<Waypoint> waypoints) {
        // The set is copied before the async hop, so later changes by the caller cannot race the
        // write. LinkedHashSet keeps insertion order.
        Set<Waypoint> copy = new LinkedHashSet<>(waypoints);
        WishMod.getScheduler().runInBackground(() -> {
            synchronized (this.storageFile) {
                writeWaypoints(copy, this.storageFile);
            }
        });
    }

    private static void writeWaypoints(Collection<Waypoint> waypoints, Path path) {
        // newBufferedWriter creates or truncates the file. IO and Gson write errors are ignored,
        // so a failed save leaves no signal for the caller.
        try (BufferedWriter writer = Files.newBufferedWriter(path, CHARSET)) {
            gson.toJson(waypoints, writer);
        } catch (IOException | JsonIOException ignored) {
        }
    }

    private static Set<Waypoint> readWaypoints(Path path) {
        try {
            // A missing or unreadable file throws here and falls to the outer catch, which returns
            // an empty set.
            String json = readString(path, CHARSET);
            Type type = new TypeToken<LinkedHashSet<Waypoint>>() {
            }.getType();
            try {
                Set<Waypoint> result = gson.fromJson(json, type);
                // Gson returns null for empty input, so an empty file also yields an empty set.
                return result != null ? result : new HashSet<>(0);
            } catch (JsonSyntaxException ignored) {
                // Malformed JSON is retried with GsonProvider's Gson, and its result is returned
                // as given; if that also throws, the outer catch returns an empty set.
                return GsonProvider.getGson().fromJson(json, type);
            }
        } catch (Exception ignored) {
            return new HashSet<>(0);
        }
    }

    private static String readString(Path path, Charset charset) throws IOException {
        // Reads the whole file into memory and decodes it in one step.
        byte[] bytes = Files.readAllBytes(path);
        return new String(bytes, charset);
    }
}
