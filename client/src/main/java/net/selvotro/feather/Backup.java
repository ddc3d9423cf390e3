/*
 * Models a single backup as a folder named by its creation time that holds world.zip, and keeps a
 * static index of backups per world name. loadAll rebuilds the index from disk and sorts each
 * world's list oldest first. BackupManagerImpl then appends and removes entries directly through
 * the list that getBackups returns. Code that reads the newest or oldest backup relies on this
 * order.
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

public class Backup implements Comparable<Backup> {
    /**
     * Used both to name new backup folders and to parse those names back. Milliseconds default to
     * 0 because the pattern stops at seconds.
     */
    public static final DateTimeFormatter FOLDER_FORMATTER = new DateTimeFormatterBuilder()
        .appendPattern("yyyy_MM_dd_HH_mm_ss")
        .parseDefaulting(ChronoField.MILLI_OF_SECOND, 0L)
        .toFormatter();
    public static final String WORLD_ZIP_NAME = "world.zip";
    /**
     * The lists are live and shared. Ordering by timestamp holds only while callers add newer
     * backups at the end.
     */
    private static final HashMap<String, List<Backup>> BACKUPS_BY_WORLD = new HashMap<>();
    public final Path folder;
    public final Path worldZip;
    public final LocalDateTime timestamp;

    public Backup(Path folder) {
        this.folder = folder;
        this.worldZip = folder.resolve(WORLD_ZIP_NAME);
        // Throws DateTimeParseException when the folder name doesn't fit FOLDER_FORMATTER; loadAll
        // relies on this to skip other files.
        this.timestamp = LocalDateTime.parse(folder.toFile().getName(), FOLDER_FORMATTER);
    }

    @Override
    public int compareTo(@NotNull Backup o) {
        return this.timestamp.compareTo(o.timestamp);
    }

    public static List<Backup> getBackups(String worldName) {
        // The first lookup of a world stores an empty list, so callers always get a list they can
        // add to.
        BACKUPS_BY_WORLD.computeIfAbsent(worldName, k -> new ArrayList<>());
        return BACKUPS_BY_WORLD.get(worldName);
    }

    public static void loadAll(File backupsFile) {
        // A missing backups folder leaves the current index as it is.
        if (!backupsFile.exists() || !backupsFile.isDirectory()) {
            return;
        }
        BACKUPS_BY_WORLD.clear();
        for (File worldFiles : backupsFile.listFiles()) {
            if (!worldFiles.isDirectory()) {
                continue;
            }
            // Each subdirectory is one world, keyed by its folder name.
            List<Backup> history = Backup.getBackups(worldFiles.getName());
            for (File timeFiles : worldFiles.listFiles()) {
                try {
                    history.add(new Backup(timeFiles.toPath()));
                } catch (DateTimeParseException e) {
                    // Entries whose names are not backup timestamps are skipped.
                }
            }
            // Sorted so that index 0 is the oldest backup and the last index is the newest.
            Collections.sort(history);
        }
    }
}
