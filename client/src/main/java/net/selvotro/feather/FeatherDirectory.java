package net.selvotro.feather;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The folder of the mod settings profiles: one JSON file per profile under profiles/, and the
 * name of the active profile in active_profile.txt. Without that file the active profile is
 * "default".
 */
public class FeatherDirectory {

    @NotNull
    private final Path directory;

    public FeatherDirectory(@NotNull Path directory) {
        this.directory = directory;
    }

    @NotNull
    public Path getDirectory() {
        return this.directory;
    }

    /**
     * A name is refused when it holds a NUL character or a path separator, since it becomes a
     * file name under profiles/.
     */
    public boolean isInvalidName(@NotNull String name) {
        return name.isEmpty() || name.contains("\0") || name.contains("/") || name.contains("\\");
    }

    @NotNull
    public Profile getActiveProfile() {
        File activeFile = this.getActiveFile();
        String name = "default";

        if (activeFile.isFile()) {
            try {
                String stored = new String(Files.readAllBytes(activeFile.toPath()), StandardCharsets.UTF_8).trim();
                if (!stored.isEmpty()) {
                    name = stored;
                }
            } catch (IOException e) {
                Loggers.LOGGER.warn("Failed to read the active profile, using the default one", e);
            }
        }

        return new Profile(this, name);
    }

    @NotNull
    public Profile getProfile() {
        return this.getActiveProfile();
    }

    public void setActiveProfile(@NotNull String name) {
        try {
            Files.createDirectories(this.directory);
            Files.write(this.getActiveFile().toPath(), name.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new WrappedIoException(e);
        }
    }

    /**
     * The names of the saved profiles, taken from the JSON files under profiles/.
     */
    @NotNull
    public List<String> getProfiles() {
        List<String> names = new ArrayList<>();
        File[] files = this.directory.resolve("profiles").toFile().listFiles((dir, fileName) -> fileName.endsWith(".json"));

        if (files != null) {
            for (File file : files) {
                names.add(file.getName().substring(0, file.getName().length() - ".json".length()));
            }
        }

        return names;
    }

    @NotNull
    private File getActiveFile() {
        return this.directory.resolve("active_profile.txt").toFile();
    }
}
