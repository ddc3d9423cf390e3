/*
 * Writes each backup as a zip under featherDir/backups/<world>/<timestamp>/world.zip, keeps
 * Backup's index in step with those folders, and tells listeners after each successful create or
 * delete. The index is loaded once at construction. The world name and path come from the client's
 * integrated server through mixin accessors and are null when none is running.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.selvotro.feather.mixin.client.MinecraftServerAccessor;
import net.selvotro.feather.mixin.client.LevelStorageAccessor;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1132;
import net.minecraft.class_310;

import org.apache.commons.io.FileUtils;

@Singleton
public class BackupManagerImpl implements BackupManager {

    private final Path backupsFolder;
    private final class_310 client;
    private final List<Consumer<BackupEvent>> listeners = new ArrayList<>();

    @Inject
    BackupManagerImpl(class_310 client, @FeatherPathModule.FeatherDir Path featherDir) {
        this.client = client;
        this.backupsFolder = featherDir.resolve("backups");
        // The index is read from disk only here; later changes go through createBackup and
        // deleteBackup.
        Backup.loadAll(this.backupsFolder.toFile());
    }

    @Override
    public boolean createBackup(String worldName, Path worldPath) {
        LocalDateTime currentTime = LocalDateTime.now();
        // The folder name is the current time in FOLDER_FORMATTER, so the Backup created below can
        // parse it back.
        File currentBackup = this.backupsFolder.resolve(worldName).resolve(currentTime.format(Backup.FOLDER_FORMATTER)).toFile();
        currentBackup.mkdirs();
        try {
            File current = currentBackup.toPath().resolve(Backup.WORLD_ZIP_NAME).toFile();
            try (FileOutputStream output = new FileOutputStream(current)) {
                // The stream is closed before the index is updated, so listeners hear only of a
                // finished archive.
                ZipUtil.zip(worldPath.toFile(), output);
            }
            Backup.getBackups(worldName).add(new Backup(currentBackup.toPath()));
            this.notifyListeners(BackupEvent.CREATED);
            return true;
        } catch (Exception e) {
            Loggers.LOGGER.error("Backup copy failed! - " + e.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public boolean createCurrentWorldBackup() {
        // Both values are null when no world is loaded.
        return this.createBackup(this.getWorldName(), this.getWorldPath());
    }

    @Override
    public void deleteBackup(String worldName, Backup backup) {
        try {
            FileUtils.deleteDirectory(backup.folder.toFile());
            // remove matches by equals, which Backup doesn't override, so the instance must come
            // from this world's list.
            Backup.getBackups(worldName).remove(backup);
            this.notifyListeners(BackupEvent.REMOVED);
        } catch (Exception e) {
            // A failed delete leaves the index unchanged and fires no event.
            Loggers.LOGGER.error("Backup cull failed! - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void restoreBackup(Backup backup, Path worldPath) {
        try {
            // Extracts into the parent of worldPath. No event follows a restore.
            ZipUtil.unzip(backup.folder.resolve(Backup.WORLD_ZIP_NAME).toFile(), worldPath.getParent().toFile());
        } catch (Exception e) {
            Loggers.LOGGER.error("Backup restoration failed! - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void addListener(Consumer<BackupEvent> listener) {
        this.listeners.add(listener);
    }

    private void notifyListeners(BackupEvent ev) {
        // Listeners run on whatever thread called create or delete.
        for (Consumer<BackupEvent> listener : this.listeners) {
            listener.accept(ev);
        }
    }

    @Override
    public boolean isWorldLoaded() {
        // A non-null method_1576 result counts as a loaded world. getWorldPath and getWorldName
        // return null on the same condition.
        return this.client.method_1576() != null;
    }

    @Override
    public Path getWorldPath() {
        class_1132 server = this.client.method_1576();
        if (server == null) {
            return null;
        }
        return ((LevelStorageAccessor) ((MinecraftServerAccessor) server).feather$getLevelSave()).feather$getLevelDirectory().comp_732();
    }

    @Override
    public String getWorldName() {
        class_1132 server = this.client.method_1576();
        if (server == null) {
            return null;
        }
        return ((MinecraftServerAccessor) server).feather$getLevelSave().method_27005();
    }

}
