/*
 * An immutable mod name with an optional version. The one-argument constructor gives the same
 * result as passing a null version.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModInfo {

    @NotNull
    private final String name;

    @Nullable
    private final String version;

    public ModInfo(@NotNull String name, @Nullable String version) {
        this.name = name;
        this.version = version;
    }

    public ModInfo(@NotNull String name) {
        this.name = name;
        this.version = null;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getVersion() {
        return version;
    }
}
