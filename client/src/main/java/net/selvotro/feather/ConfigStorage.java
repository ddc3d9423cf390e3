package net.selvotro.feather;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Where the module configuration files are kept: one directory, fixed at construction.
 */
public class ConfigStorage {
    @NotNull
    private final Location location;

    public ConfigStorage(@NotNull Path directory) {
        this.location = new Location(directory.toFile());
    }

    @NotNull
    public Location getLocation() {
        return this.location;
    }

    public static final class Location {
        @NotNull
        private final File directory;

        Location(@NotNull File directory) {
            this.directory = directory;
        }

        @NotNull
        public File getDirectory() {
            return this.directory;
        }
    }
}
