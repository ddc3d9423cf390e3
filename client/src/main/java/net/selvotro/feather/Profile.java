/*
 * Names a settings profile and points it at a JSON file named after it in the profiles folder of
 * the feather directory, creating that folder when it does not yet exist.
 */
package net.selvotro.feather;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class Profile {

    @NotNull
    private final String name;

    @NotNull
    private final File file;

    public Profile(@NotNull final FeatherDirectory featherDirectory, @NotNull String name) {
        final String invalidProfileSection = "\0";

        // A name holding a NUL character falls back to "default", so such a profile shares
        // default.json with the default profile.
        if (name.contains(invalidProfileSection)) {
            name = "default";
        }

        this.name = name;
        this.file = featherDirectory.getDirectory().resolve("profiles/" + name + ".json").toFile();

        if (this.file.getParentFile().mkdirs()) {
            Loggers.LOGGER.info("Created profiles directory under " + this.file.getAbsolutePath());
        }
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public File getFile() {
        return this.file;
    }
}
