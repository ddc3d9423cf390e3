package net.selvotro.feather;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.selvotro.feather.mixin.client.LevelStorageAccessor;
import net.selvotro.feather.mixin.client.MinecraftServerAccessor;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1132;
import net.minecraft.class_310;

import org.apache.commons.io.FileUtils;

/**
 * Keeps each world backup at featherDir/backups/<world>/<timestamp>/world.zip.
 */
@Singleton
public class WorldBackupManager implements FileWatcher {

    private final Path backupsFolder;
    private final class_310 client;
    private final List<Consumer<EventKind>> listeners = new ArrayList<>();

    @Inject
    WorldBackupManager(class_310 client, @FeatherPathModule.FeatherDir Path featherDir) {
        this.client = client;
        this.backupsFolder = featherDir.resolve("backups");
        WorldBackup.loadBackups(this.backupsFolder.toFile());
    }

    /** Zips the world directory into a new timestamped backup of the named world. */
    @Override
    public boolean addWatch(String name, Path directory) {
        File backupDir = this.backupsFolder.resolve(name).resolve(LocalDateTime.now().format(WorldBackup.DATE_FORMAT)).toFile();
        backupDir.mkdirs();
        try (FileOutputStream output = new FileOutputStream(backupDir.toPath().resolve(WorldBackup.WORLD_ZIP_NAME).toFile())) {
            ZipUtil.zip(directory.toFile(), output);
        } catch (Exception e) {
            Loggers.LOGGER.error("Backup copy failed! - " + e.getLocalizedMessage());
            return false;
        }
        WorldBackup.getBackups(name).add(new WorldBackup(backupDir.toPath()));
        this.notifyListeners(EventKind.CREATED);
        return true;
    }

    /** Backs up the world open on the integrated server. */
    @Override
    public boolean isRunning() {
        return this.addWatch(this.getName(), this.getRoot());
    }

    /** Deletes the backup's directory and drops it from the world's list. */
    @Override
    public void registerEntry(String watchName, WorldBackup key) {
        try {
            FileUtils.deleteDirectory(key.directory.toFile());
            WorldBackup.getBackups(watchName).remove(key);
            this.notifyListeners(EventKind.REMOVED);
        } catch (Exception e) {
            Loggers.LOGGER.error("Backup cull failed! - " + e.getLocalizedMessage());
        }
    }

    /** Extracts the backup's zip into the parent of the world directory. */
    @Override
    public void registerFile(WorldBackup manager, Path path) {
        try {
            ZipUtil.unzip(manager.zipPath.toFile(), path.getParent().toFile());
        } catch (Exception e) {
            Loggers.LOGGER.error("Backup restoration failed! - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void addListener(Consumer<EventKind> consumer) {
        this.listeners.add(consumer);
    }

    private void notifyListeners(EventKind kind) {
        for (Consumer<EventKind> listener : this.listeners) {
            listener.accept(kind);
        }
    }

    /** True while an integrated server is running. */
    @Override
    public boolean isWatching() {
        return this.client.method_1576() != null;
    }

    @Override
    public Path getRoot() {
        class_1132 server = this.client.method_1576();
        if (server == null) {
            return null;
        }
        return ((LevelStorageAccessor) ((MinecraftServerAccessor) server).feather$getLevelSave()).feather$getLevelDirectory().comp_732();
    }

    @Override
    public String getName() {
        class_1132 server = this.client.method_1576();
        if (server == null) {
            return null;
        }
        return ((MinecraftServerAccessor) server).feather$getLevelSave().method_27005();
    }
}
