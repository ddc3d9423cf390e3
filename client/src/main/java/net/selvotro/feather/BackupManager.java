/*
 * Operations for creating, deleting and restoring world backups and for reading the loaded world,
 * with listeners told when a backup is created or removed.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(BackupManagerImpl.class)
public interface BackupManager {

    boolean createBackup(String worldName, Path worldPath);

    boolean createCurrentWorldBackup();

    void deleteBackup(String worldName, Backup backup);

    void restoreBackup(Backup backup, Path worldPath);

    void addListener(Consumer<BackupEvent> listener);

    boolean isWorldLoaded();

    Path getWorldPath();

    String getWorldName();

    /**
     * No event covers restores.
     */
    enum BackupEvent {CREATED, REMOVED}

}
