/*
 * Reads and writes the saved waypoint set as JSON in waypoints.json under the folder given to the
 * constructor. Both load and save run their file work through Feather.getSettings().runAsync and
 * lock on the Path object, so a load and a save on this instance do not overlap. load hands its
 * result back through a future completed on the main thread.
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
    /**
     * ColorSetting values pass through ChromaColorTypeAdapter in both directions.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ColorSetting.class, new ChromaColorTypeAdapter())
            .create();

    private final Path file;

    public WaypointStorage(Path groupFolder) {
        this.file = groupFolder.resolve(WAYPOINTS_FILE_NAME);
    }

    public CompletableFuture<Set<SavedWaypoint>> load() {
        CompletableFuture<Set<SavedWaypoint>> future = new CompletableFuture<>();
        Feather.getSettings().runAsync(() -> {
            synchronized(this.file) {
                Set<SavedWaypoint> waypoints = readWaypoints(this.file);
                Feather.getSettings().runOnMainThread(() -> future.complete(waypoints));
            }
        });
        return future;
    }

    public void save(Set<SavedWaypoint> waypoints) {
        // The set is copied before the async task, so edits the caller makes afterwards do not
        // change what is written.
        Set<SavedWaypoint> copy = new LinkedHashSet<>(waypoints);
        Feather.getSettings().runAsync(() -> {
            synchronized(this.file) {
                writeWaypoints(copy, this.file);
            }
        });
    }

    private static void writeWaypoints(Collection<SavedWaypoint> collection, Path file) {
        try(BufferedWriter writer = Files.newBufferedWriter(file, CHARSET)) {
            GSON.toJson(collection, writer);
        } catch(IOException | JsonIOException ignored) {
        }
    }

    private static Set<SavedWaypoint> readWaypoints(Path file) {
        try {
            String content = readString(file, CHARSET);
            Type type = new TypeToken<LinkedHashSet<SavedWaypoint>>() {
            }.getType();
            try {
                Set<SavedWaypoint> result = GSON.fromJson(content, type);
                // An empty file makes fromJson return null, which becomes an empty set.
                return result != null ? result : new LinkedHashSet<>(0);
            } catch(JsonSyntaxException exc) {
                // On a syntax error, the same content is parsed again with GsonHolder's Gson.
                return GsonHolder.getGson().fromJson(content, type);
            }
        } catch(Exception e) {
            // A missing or unreadable file, or any other failure above, yields an empty set.
            return new HashSet<>(0);
        }
    }

    private static String readString(Path path, Charset cs) throws IOException {
        byte[] bytes = Files.readAllBytes(path);
        return new String(bytes, cs);
    }

}
