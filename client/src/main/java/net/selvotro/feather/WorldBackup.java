/*
 * Indexes world backups on disk: loadBackups scans a directory holding one folder per world id,
 * turns each sub-folder named by DATE_FORMAT into a WorldBackup, and caches each world's list,
 * sorted by timestamp, in a static map keyed by world id. getBackups hands out those cached lists
 * directly, so anything added to a returned list changes the cache, and a reload replaces them.
 */
package net.selvotro.feather;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WorldBackup implements Comparable{
    /**
     * Names are year, month, day, hour, minute and second separated by underscores; milliseconds
     * default to 0 because the pattern has none.
     */
    public static final DateTimeFormatter DATE_FORMAT = new DateTimeFormatterBuilder()
            .appendPattern("yyyy_MM_dd_HH_mm_ss")
            .parseDefaulting(ChronoField.MILLI_OF_SECOND, 0)
            .toFormatter();
    public static final String WORLD_ZIP_NAME = "world.zip";

    private static final HashMap<String, List<WorldBackup>> backupsByWorld = new HashMap<>();

    public final Path directory;
    public final Path zipPath;
    public final LocalDateTime timestamp;

    public WorldBackup(Path directory) {
        this.directory = directory;
        this.zipPath = directory.resolve(WORLD_ZIP_NAME);
        String name = directory.toFile().getName();
        // Throws DateTimeParseException when the folder name does not match DATE_FORMAT;
        // loadBackups relies on this to skip other folders.
        this.timestamp = LocalDateTime.parse(name, DATE_FORMAT);
    }

    public int compareTimestamp(@NotNull WorldBackup o) {
        return this.timestamp.compareTo(o.timestamp);
    }

    public static List<WorldBackup> getBackups(String worldId) {
        // Creates and stores an empty list for an unknown world id, so even a miss leaves an entry
        // in the cache.
        backupsByWorld.computeIfAbsent(worldId, key -> new ArrayList<>());
        return backupsByWorld.get(worldId);
    }

    public static void loadBackups(File backupDirectory) {
        // When the path is missing or not a directory, the existing cache is left as it was.
        if (backupDirectory.exists() && backupDirectory.isDirectory()) {
            // Remove any caches before loading new backups.
            backupsByWorld.clear();

            // Get the id/names of each world first.
            for (File world : backupDirectory.listFiles()) {
                if (!world.isDirectory()) {
                    continue;
                }
                String worldId = world.getName();

                List<WorldBackup> worldBackups = getBackups(worldId);

                // Every folder whose name matches DATE_FORMAT becomes a backup. Files and folders
                // with other names are skipped.
                for (File backup : world.listFiles()) {
                    if (!backup.isDirectory()) {
                        continue;
                    }
                    try {
                        worldBackups.add(new WorldBackup(backup.toPath()));
                    } catch (DateTimeParseException e) {
                        // Not a backup folder.
                    }
                }

                // Sort the backups by timestamp, oldest first.
                Collections.sort(worldBackups);
            }
        }
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Casts and delegates to compareTimestamp, so Collections.sort orders backups by
        // timestamp.
        return compareTimestamp((WorldBackup) o);
    }
}
