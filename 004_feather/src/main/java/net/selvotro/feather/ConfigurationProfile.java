/*
 * Maps a profile name to a JSON file in the profiles folder under the configuration directory,
 * creating that folder on construction when it is missing.
 */
package net.selvotro.feather;

import java.io.File;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ConfigurationProfile {
    private static final Logger logger = DevLog.getLogger("ConfigurationProfile");
    @NotNull private final String name;
    @NotNull private final File file;

    public ConfigurationProfile(@NotNull ConfigurationDirectory parentDir, @NotNull String name) {
        // A name containing a NUL character is replaced with "default", because such a character
        // cannot appear in a file path.
        if (name.contains("\0")) name = "default";
        this.name = name;
        this.file = parentDir.getPath().resolve("profiles/" + name + ".json").toFile();
        // mkdirs returns true only when it created directories, so this is logged only on the run
        // that creates the folder.
        if (this.file.getParentFile().mkdirs()) {
            logger.info("Created profiles directory under " + this.file.getAbsolutePath());
        }
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public File getFile() {
        return file;
    }
}
