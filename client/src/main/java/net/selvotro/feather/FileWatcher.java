/*
 * Contract for watching named directories and telling listeners about created or removed entries
 * as EventKind values.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

/**
 * Guice binds this interface to WorldBackupManager when no explicit binding is given.
 */
@ImplementedBy(WorldBackupManager.class)
public interface FileWatcher {
    boolean addWatch(String name, Path directory);

    boolean isRunning();

    void registerEntry(String watchName, WorldBackup key);

    void registerFile(WorldBackup manager, Path path);

    void addListener(Consumer<EventKind> consumer);

    boolean isWatching();

    Path getRoot();

    String getName();

    enum EventKind {
        CREATED,
        REMOVED
    }
}
