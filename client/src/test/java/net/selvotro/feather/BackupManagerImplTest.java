package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * World backups: a world folder zipped into a dated backup, listed for its world, restored beside
 * the world and deleted again, with the backup screen told of each change.
 */
class BackupManagerImplTest {

    @TempDir
    Path dir;

    @Test
    void aWorldIsBackedUpRestoredAndDeleted() throws Exception {
        Path world = dir.resolve("saves/Island");
        Files.createDirectories(world.resolve("region"));
        Files.writeString(world.resolve("level.dat"), "level");
        Files.writeString(world.resolve("region/r.0.0.mca"), "chunks");
        Files.writeString(world.resolve("session.lock"), "locked");
        BackupManagerImpl backups = new BackupManagerImpl(new class_310(), dir.resolve("feather"));
        List<BackupManager.BackupEvent> events = new ArrayList<>();
        backups.addListener(events::add);

        assertTrue(backups.createBackup("Island", world));
        List<Backup> listed = Backup.getBackups("Island");
        assertEquals(1, listed.size());

        Files.writeString(world.resolve("level.dat"), "changed");
        Files.delete(world.resolve("region/r.0.0.mca"));
        backups.restoreBackup(listed.get(0), world);
        assertEquals("level", Files.readString(world.resolve("level.dat")));
        assertEquals("chunks", Files.readString(world.resolve("region/r.0.0.mca")));

        Path folder = listed.get(0).folder;
        backups.deleteBackup("Island", listed.get(0));
        assertFalse(Files.exists(folder));
        assertTrue(Backup.getBackups("Island").isEmpty());
        assertEquals(List.of(BackupManager.BackupEvent.CREATED, BackupManager.BackupEvent.REMOVED), events);
    }

    @Test
    void theLockFileIsLeftOutOfTheBackup() throws Exception {
        Path world = dir.resolve("saves/Locked");
        Files.createDirectories(world);
        Files.writeString(world.resolve("session.lock"), "locked");
        BackupManagerImpl backups = new BackupManagerImpl(new class_310(), dir.resolve("feather"));
        backups.createBackup("Locked", world);

        Path restored = dir.resolve("restored/Locked");
        backups.restoreBackup(Backup.getBackups("Locked").get(0), restored);

        assertTrue(Files.isDirectory(restored));
        assertFalse(Files.exists(restored.resolve("session.lock")));
    }

    @Test
    void backupsOnDiskAreListedOldestFirstAndNoneWritesOutsideTheSaves() throws Exception {
        Path feather = dir.resolve("feather");
        for (String time : new String[] {"2026_12_15_08_00_00", "2026_01_01_00_00_00"}) {
            Path folder = Files.createDirectories(feather.resolve("backups/Old/" + time));
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(folder.resolve("world.zip").toFile()))) {
                zip.putNextEntry(new ZipEntry("../escaped.txt"));
                zip.write("bad".getBytes());
                zip.closeEntry();
            }
        }
        BackupManagerImpl backups = new BackupManagerImpl(new class_310(), feather);

        List<Backup> listed = Backup.getBackups("Old");
        assertEquals("2026_01_01_00_00_00", listed.get(0).folder.getFileName().toString());
        assertEquals(2, listed.size());

        backups.restoreBackup(listed.get(0), dir.resolve("saves/Old"));
        assertFalse(Files.exists(dir.resolve("escaped.txt")));
    }
}
