/*
 * Queues profiles for import and then writes them all into the config's profiles directory as one
 * unit. addProfile validates a name and queues a serialized settings snapshot; importAll first
 * backs up the profiles directory, the current profile marker and the sidebar file, then writes
 * each queued profile under a unique name, and on failure tries to delete every file it created.
 * Backups go in timestamped folders under "backups", and pruning keeps the newest five.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;

public final class ProfileImportTransaction {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("ProfileImportTransaction");
    private static final int MAX_BACKUPS = 5;
    private static final DateTimeFormatter timestampFormat = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS")
            .withZone(ZoneOffset.UTC);

    private final Path baseDirectory;
    private final Path profilesDirectory;
    private final Path sidebarFile;
    /**
     * importNames and pendingSettings are parallel lists: the name at index i belongs to the
     * snapshot at index i.
     */
    private final List<String> importNames = new ArrayList<>();
    private final List<ConfigSnapshot> pendingSettings = new ArrayList<>();

    public ProfileImportTransaction(Configuration2 configuration) {
        // Made absolute and normalized so the parent comparison in resolveProfileFile matches
        // paths resolved from it.
        this.baseDirectory = configuration.getConfigDirectory().toPath().toAbsolutePath().normalize();
        this.profilesDirectory = baseDirectory.resolve("profiles");
        this.sidebarFile = configuration.getSidebarFile().toPath();
    }

    public static String sanitizeName(String name) {
        if (name == null || name.trim().isEmpty() || name.contains("..")) {
            throw new IllegalArgumentException("Profile name must not be empty or contain '..'");
        }

        // Replaces characters reserved in file names and control characters 0x00 to 0x1F with "_",
        // then trims, so "My:Profile?" becomes "My_Profile_"; the ".." test above runs on the raw
        // name.
        String sanitized = name.replaceAll("[<>:\"/\\\\|?*\\x00-\\x1F]", "_").trim();
        if (sanitized.isEmpty() || ".".equals(sanitized)) {
            throw new IllegalArgumentException("Profile name must not be empty or '.'");
        }

        return sanitized;
    }

    public void addProfile(String name, String type, Map<ModuleType, ModuleConfig> configs) {
        // The type is appended in parentheses, so "Main" with type "imported" becomes "Main
        // (imported)"; the call below only validates it and its path is discarded.
        String targetName = sanitizeName(name) + " (" + type + ")";
        resolveProfileFile(targetName);

        Map<ModuleType, Map<String, String>> settings = new EnumMap<>(ModuleType.class);
        Map<ModuleType, Map<String, JsonElement>> extra = new EnumMap<>(ModuleType.class);

        for (Map.Entry<ModuleType, ModuleConfig> entry : configs.entrySet()) {
            // Sidebar modules are left out of the profile snapshot.
            if (entry.getKey().isSidebar()) continue;

            settings.put(entry.getKey(), WrapperFactory.INSTANCE.create(entry.getValue()).serialize());
            extra.put(entry.getKey(), entry.getValue().extraData);
        }

        importNames.add(targetName);
        pendingSettings.add(new ConfigSnapshot(settings, extra, Collections.emptyMap()));
    }

    private Path resolveProfileFile(String name) {
        Path file = profilesDirectory.resolve(name + ".json").normalize();
        // After normalization the file must sit directly in profilesDirectory, so a name that
        // resolves anywhere else is rejected.
        if (!profilesDirectory.equals(file.getParent())) {
            throw new IllegalArgumentException("Imported profile must be a direct child of the profiles directory");
        }

        return file;
    }

    public List<String> importAll() throws IOException {
        // With nothing queued no backup is made and no file is touched.
        if (pendingSettings.isEmpty()) return Collections.emptyList();

        SafeFiles.flushPendingWrites();
        Path backup = createBackup();
        List<Path> created = new ArrayList<>();
        List<String> imported = new ArrayList<>();
        // Recorded before createDirectories so rollback removes the directory only when this call
        // made it.
        boolean createdDirectory = Files.notExists(profilesDirectory, LinkOption.NOFOLLOW_LINKS);

        try {
            if (Files.isSymbolicLink(profilesDirectory)) {
                throw new IOException("The profiles directory must not be a symbolic link");
            }

            Files.createDirectories(profilesDirectory);
            for (int i = 0; i < pendingSettings.size(); i++) {
                // Content goes to a temporary file in the same directory first, so the final move
                // can be atomic.
                Path temporary = Files.createTempFile(profilesDirectory, ".import-", ".tmp");
                created.add(temporary);
                ModConfigSerializer.writeConfigToPath(temporary, pendingSettings.get(i));

                String baseName = importNames.get(i);
                String name = baseName;
                int suffix = 2;
                while (true) {
                    Path target = resolveProfileFile(name);
                    try {
                        // createFile fails if the name is taken, so it reserves the target
                        // exclusively; collisions retry with " 2", " 3" and so on, giving names
                        // like "Main (imported) 2".
                        Files.createFile(target);
                        created.add(target);
                    } catch (FileAlreadyExistsException e) {
                        name = baseName + " " + suffix++;
                        continue;
                    }

                    // REPLACE_EXISTING is needed because the empty placeholder just reserved
                    // already occupies the target.
                    Files.move(temporary, target,
                            StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                    imported.add(name);
                    break;
                }
            }

            return imported;
        } catch (IOException | RuntimeException e) {
            // Later files are deleted first; temporaries already moved into place are simply
            // absent, which deleteIfExists tolerates.
            Collections.reverse(created);
            for (Path file : created) {
                try {
                    Files.deleteIfExists(file);
                } catch (IOException cleanup) {
                    e.addSuppressed(cleanup);
                    logger.error("Could not remove imported file {}; originals are backed up at {}",
                            file, backup, cleanup);
                }
            }

            // deleteIfExists fails on a non-empty directory, and that failure is only attached as
            // suppressed.
            if (createdDirectory) {
                try {
                    Files.deleteIfExists(profilesDirectory);
                } catch (IOException cleanup) {
                    e.addSuppressed(cleanup);
                }
            }

            throw e;
        }
    }

    private Path createBackup() throws IOException {
        Path backups = baseDirectory.resolve("backups");
        Files.createDirectories(backups);
        // The folder name starts with a fixed-width UTC timestamp to the millisecond, which makes
        // name order chronological in pruneBackups, plus a random UUID; createDirectory fails
        // rather than reuse an existing folder.
        Path backup = Files.createDirectory(backups.resolve(
                timestampFormat.format(Instant.now()) + "-" + UUID.randomUUID() + "-import"));

        try {
            copyTree(profilesDirectory, backup.resolve("profiles"));
            // copyTree skips missing sources, so a config without a profile marker or sidebar file
            // still backs up.
            copyTree(baseDirectory.resolve("current.profile"), backup.resolve("current.profile"));
            copyTree(sidebarFile, backup.resolve("sidebar.json"));
        } catch (IOException | RuntimeException e) {
            try {
                deleteTree(backup);
            } catch (IOException cleanup) {
                e.addSuppressed(cleanup);
            }

            throw e;
        }

        logger.info("Profile import backup saved to {}", backup);
        // Pruning runs only after the new backup is complete and is given it so it is never
        // deleted.
        pruneBackups(backup);
        return backup;
    }

    private static void copyTree(Path source, Path target) throws IOException {
        // Also handles a single file: walking a file visits only that file, and relativizing it
        // against itself gives an empty path, so it is copied to target itself.
        if (Files.notExists(source, LinkOption.NOFOLLOW_LINKS)) return;

        Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
            public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attributes) throws IOException {
                Files.createDirectory(target.resolve(source.relativize(directory)));
                return FileVisitResult.CONTINUE;
            }

            public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
                // NOFOLLOW_LINKS copies a symbolic link as a link rather than the file it points
                // to.
                Files.copy(file, target.resolve(source.relativize(file)), LinkOption.NOFOLLOW_LINKS);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private void pruneBackups(Path latest) {
        try (Stream<Path> entries = Files.list(baseDirectory.resolve("backups"))) {
            List<Path> backups = entries
                    .filter(path -> path.getFileName().toString()
                            .matches("[0-9]{8}-[0-9]{6}-[0-9]{3}-[0-9a-f-]{36}-import"))
                    .filter(path -> Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS))
                    .filter(path -> !path.equals(latest))
                    .sorted(Comparator.reverseOrder())
                    .collect(Collectors.toList());

            // The newest backup is outside this list, so keeping indices 0 to 3 of the older ones
            // leaves five; with seven older backups, indices 4 to 6 are deleted.
            for (int i = MAX_BACKUPS - 1; i < backups.size(); i++) {
                deleteTree(backups.get(i));
            }
        } catch (IOException e) {
            logger.warn("Could not remove old profile import backups", e);
        }
    }

    private static void deleteTree(Path root) throws IOException {
        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            public FileVisitResult postVisitDirectory(Path directory, IOException error) throws IOException {
                // Directories are removed after their contents, and a traversal error is rethrown
                // rather than deleting a partly visited directory.
                if (error != null) throw error;
                Files.delete(directory);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
